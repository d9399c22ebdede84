package com.ralvalor.drs.ppc.bean;

/**
 * 用户凭证. The URL-decoded JSON of the userCredential request header:
 * {"credential":{"load":{"userInfo":{"jh","xm","orgId","sfzh"}}}}. PPCInterceptor rejects a bill
 * without credential, load or userInfo.
 */
public class UserBillInfoBean {

    private CredentialBean credential;

    public CredentialBean getCredential() {
        return credential;
    }

    public void setCredential(CredentialBean credential) {
        this.credential = credential;
    }

    public static class CredentialBean {

        private LoadBean load;

        public LoadBean getLoad() {
            return load;
        }

        public void setLoad(LoadBean load) {
            this.load = load;
        }

        public static class LoadBean {

            private UserInfoBean userInfo;

            public UserInfoBean getUserInfo() {
                return userInfo;
            }

            public void setUserInfo(UserInfoBean userInfo) {
                this.userInfo = userInfo;
            }

            /**
             * The user behind the call, recorded in the audit log and passed to the DRS query as
             * the police officer's name and id number.
             */
            public static class UserInfoBean {

                /**
                 * 警号 (police number)
                 */
                private String jh;

                /**
                 * 姓名 (name)
                 */
                private String xm;

                /**
                 * 机构代码 (organisation code)
                 */
                private String orgId;

                /**
                 * 身份证号 (id card number)
                 */
                private String sfzh;

                public String getJh() {
                    return jh;
                }

                public void setJh(String jh) {
                    this.jh = jh;
                }

                public String getXm() {
                    return xm;
                }

                public void setXm(String xm) {
                    this.xm = xm;
                }

                public String getOrgId() {
                    return orgId;
                }

                public void setOrgId(String orgId) {
                    this.orgId = orgId;
                }

                public String getSfzh() {
                    return sfzh;
                }

                public void setSfzh(String sfzh) {
                    this.sfzh = sfzh;
                }
            }
        }
    }
}
