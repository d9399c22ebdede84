package com.ralvalor.drs.ppc.bean;

/**
 * 应用凭证. The URL-decoded JSON of the appCredential request header:
 * {"credential":{"head":{"duration":{"startTime","endTime"}},"load":{"appInfo":{"appId","orgId","packageName"}}}}.
 * PPCInterceptor rejects a bill without credential, head, duration, load or appInfo, or with an
 * empty appId, orgId, startTime or endTime.
 */
public class AppBillInfoBean {

    private CredentialBean credential;

    public CredentialBean getCredential() {
        return credential;
    }

    public void setCredential(CredentialBean credential) {
        this.credential = credential;
    }

    public static class CredentialBean {

        private HeadBean head;

        private LoadBean load;

        public HeadBean getHead() {
            return head;
        }

        public void setHead(HeadBean head) {
            this.head = head;
        }

        public LoadBean getLoad() {
            return load;
        }

        public void setLoad(LoadBean load) {
            this.load = load;
        }

        public static class HeadBean {

            private DurationBean duration;

            public DurationBean getDuration() {
                return duration;
            }

            public void setDuration(DurationBean duration) {
                this.duration = duration;
            }

            /**
             * Validity window of the bill. Both ends are epoch milliseconds written as strings;
             * CredentialCheckServiceImpl parses them with Long.parseLong.
             */
            public static class DurationBean {

                private String startTime;

                private String endTime;

                public String getStartTime() {
                    return startTime;
                }

                public void setStartTime(String startTime) {
                    this.startTime = startTime;
                }

                public String getEndTime() {
                    return endTime;
                }

                public void setEndTime(String endTime) {
                    this.endTime = endTime;
                }
            }
        }

        public static class LoadBean {

            private AppInfoBean appInfo;

            public AppInfoBean getAppInfo() {
                return appInfo;
            }

            public void setAppInfo(AppInfoBean appInfo) {
                this.appInfo = appInfo;
            }

            /**
             * The calling app. appId and orgId identify it in the SOD catalog (SodApp) and in the
             * app-resource grants; packageName goes into the audit log.
             */
            public static class AppInfoBean {

                private String appId;

                private String orgId;

                private String packageName;

                public String getAppId() {
                    return appId;
                }

                public void setAppId(String appId) {
                    this.appId = appId;
                }

                public String getOrgId() {
                    return orgId;
                }

                public void setOrgId(String orgId) {
                    this.orgId = orgId;
                }

                public String getPackageName() {
                    return packageName;
                }

                public void setPackageName(String packageName) {
                    this.packageName = packageName;
                }
            }
        }
    }
}
