-- DRS 本地配置库的初始数据，可重复执行（已有的行不覆盖）。

USE drs;

-- 控制台管理员：账号 admin，密码 Admin@123。
-- 存储格式与 init/Login、dwr/ModifyPasswdDWR 一致：AESUtil.AESEncryptPass(DigestUtils.md5Hex(明文))，
-- 用的是 AESUtil.ENCRYPT_PASS_KEY / ENCRYPT_PASS_IV，两者改动后须重新生成此值。
-- 最近改密时间为空，登录后提示修改初始密码（needChangePwd=1）。
INSERT IGNORE INTO T_DRS_USER (C_USER_ID, C_PASSWORD, N_ERROR_TIMES, N_LOCK_TIMESTAMP, N_LAST_CHANGE_PWD_TIMESTAMP, C_OLD_PASSWORD)
VALUES ('admin', 'tjlk5jbVXvYcHPU3Ng9863Lw6CujScSirOXYKcKKfu5dZm5FVfgMvNnyWC7b7uiH', 0, NULL, NULL, NULL);

-- 角色
INSERT IGNORE INTO T_DRS_ROLE (N_ROLE_ID, C_ROLE_NAME) VALUES (1, '超级管理员');
INSERT IGNORE INTO T_DRS_USER_ROLE (C_USER_ID, N_ROLE_ID) VALUES ('admin', 1);

-- 控制台菜单：一级菜单为分组(非叶子、无url)，二级菜单为页面(叶子)。
-- url 相对于应用根路径，UserPowerFilter 以"请求路径包含该url"放行。
INSERT IGNORE INTO T_DRS_MENU (N_MENU_ID, C_MENU_NAME, C_URL, N_IS_LEAF, N_PARENT_ID) VALUES
    (1,  '资源配置',     NULL,                       0, 0),
    (11, '数据源管理',   'page/dsConfig.jsp',        1, 1),
    (12, '本地表管理',   'page/localTable.jsp',      1, 1),
    (13, '外部数据对象', 'page/outTable.jsp',        1, 1),
    (14, '字段映射',     'page/fieldMapping.jsp',    1, 1),
    (15, '配置总览',     'page/allCfgView.jsp',      1, 1),
    (16, '动态处理类',   'page/dynamicClass.jsp',    1, 1),
    (17, '字典管理',     'page/dictManage.jsp',      1, 1),
    (2,  '应用管理',     NULL,                       0, 0),
    (21, '第三方应用',   'page/appInfo.jsp',         1, 2),
    (3,  '系统管理',     NULL,                       0, 0),
    (31, '系统配置',     'page/sysConfig.jsp',       1, 3),
    (32, '缓存管理',     'page/cacheManager.jsp',    1, 3),
    (33, '服务测试',     'page/bsTest.jsp',          1, 3),
    (34, '服务文件',     'page/serFile.jsp',         1, 3),
    (35, '操作日志',     'page/sysLog.jsp',          1, 3),
    (36, '修改密码',     'page/modifyPasswd.jsp',    1, 3);

-- 管理员角色拥有全部菜单
INSERT IGNORE INTO T_DRS_ROLE_MENU (N_ROLE_ID, N_MENU_ID)
SELECT 1, N_MENU_ID FROM T_DRS_MENU;

-- 系统运行参数：应用访问日志上报SOD的游标(毫秒)，DrsSodAppLogServiceImpl.reportLogs 读取并更新
INSERT IGNORE INTO T_SYSTEM_CONFIG (C_CODE, C_VALUE, C_PARENT_CODE) VALUES ('SOD_LOG_REPORT_TIME', '0', NULL);
