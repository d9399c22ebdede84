-- DRS 本地配置库（MariaDB）。由 scripts/services.sh 以 root 身份用 mariadb 客户端按文件名顺序执行，可重复执行。
-- 表名、列名与代码中的原生SQL（RbsResManager、DrsSod*ServiceImpl）及 conf/mapping/*.hbm.xml、
-- 注解实体（ppc.entity、log.entity、powermanager.bean）一致。
-- 原生SQL插入时不写的列靠这里的默认值；T_SYSDATA_STRUCT 按位置插入 values(?,?)，只能有两列且顺序固定。

CREATE DATABASE IF NOT EXISTS drs DEFAULT CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci;

CREATE USER IF NOT EXISTS 'drs'@'localhost' IDENTIFIED BY 'drs';
CREATE USER IF NOT EXISTS 'drs'@'127.0.0.1' IDENTIFIED BY 'drs';
-- 程序用户：配置库的读写与建表（OutsideTableDaoImpl.createLocalImitatorTable）、建触发器（UpdateOldDataEnv），
-- 以及 MariaDB 上充当外部库的各库
GRANT ALL PRIVILEGES ON *.* TO 'drs'@'localhost';
GRANT ALL PRIVILEGES ON *.* TO 'drs'@'127.0.0.1';

USE drs;

-- 本地资源表（LocalTable）
CREATE TABLE IF NOT EXISTS T_SYSDATA_STRUCT (
    C_LOCAL_TABLENAME   VARCHAR(100)  NOT NULL COMMENT '本地表名',
    C_LOCAL_TABLEDESC   VARCHAR(200)  NULL     COMMENT '本地表描述',
    PRIMARY KEY (C_LOCAL_TABLENAME)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='本地资源表';

-- 本地资源表字段（LocalTableColumn）
CREATE TABLE IF NOT EXISTS T_SYSDATA_STRUCT_COLUMN (
    C_BM    VARCHAR(100)  NOT NULL COMMENT '本地表名',
    C_ZD    VARCHAR(100)  NOT NULL COMMENT '字段英文名',
    C_ZDM   VARCHAR(200)  NULL     COMMENT '字段中文名',
    C_LX    VARCHAR(64)   NULL     COMMENT '字段类型',
    C_BZ    VARCHAR(500)  NULL     COMMENT '备注',
    PRIMARY KEY (C_BM, C_ZD)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='本地资源表字段';

-- 外部数据源（OutsideDataSource）
CREATE TABLE IF NOT EXISTS T_OUTSIDE_DATASOURCE (
    C_ID               VARCHAR(64)    NOT NULL COMMENT '数据源ID',
    C_DATASOURCE_NAME  VARCHAR(200)   NULL     COMMENT '数据源名称',
    C_URL              VARCHAR(1000)  NULL     COMMENT '连接串或接口地址',
    C_DB_USER          VARCHAR(100)   NULL     COMMENT '数据库用户名',
    C_DB_PASS          VARCHAR(200)   NULL     COMMENT '数据库密码',
    C_DBMS_TYPE        INT            NULL DEFAULT 0 COMMENT '数据库类型 0=Oracle 1=SqlServer 2=MySql 3=直接用url',
    C_DATASOURCE_TYPE  INT            NULL DEFAULT 0 COMMENT '数据源类型 0=数据库 1=接口',
    C_RES_DATA_TYPE    INT            NULL DEFAULT 0 COMMENT '接口格式 0=数据库 1=JSON-RPC 2=WebService 3=WS+JSON-RPC',
    C_JNDI             VARCHAR(200)   NULL     COMMENT 'JNDI名称',
    N_IS_LOCAL         INT            NULL DEFAULT 0 COMMENT '是否本地库 1=是',
    N_DS_STATUS        INT            NULL DEFAULT 1 COMMENT '连接状态 1=可连接 0=不可连接',
    C_DRS_APPID        VARCHAR(100)   NULL     COMMENT '对端DRS分配的应用ID',
    PRIMARY KEY (C_ID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='外部数据源';

-- 外部数据库连接池参数（DBConnectPoolParam），新建数据源时只写 C_DSID
CREATE TABLE IF NOT EXISTS T_DBPOOL_PARAM (
    C_DSID        VARCHAR(64)  NOT NULL COMMENT '数据源ID',
    N_MAX_WAIT    BIGINT       NULL DEFAULT 30000 COMMENT '获取连接最长等待(毫秒)',
    N_MAX_ACTIVE  INT          NULL DEFAULT 10    COMMENT '最大活动连接数',
    N_MIN_IDLE    INT          NULL DEFAULT 2     COMMENT '最小空闲连接数',
    PRIMARY KEY (C_DSID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='外部数据库连接池参数';

-- WebService 数据源请求/响应配置（OutsideDataSourceConfig），主键为数据源ID
CREATE TABLE IF NOT EXISTS T_OUTSIDE_DATASOURCE_CONFIG (
    C_DSID              VARCHAR(64)   NOT NULL COMMENT '数据源ID',
    C_WS_REQ_PATTERN    TEXT          NULL     COMMENT '请求拼接格式',
    C_WS_RES_ROOT_EL    VARCHAR(200)  NULL     COMMENT '响应根节点',
    C_WS_RES_ROOT_PREX  VARCHAR(100)  NULL     COMMENT '响应根节点前缀',
    C_WS_RES_ROOT_NS    VARCHAR(500)  NULL     COMMENT '响应根节点命名空间',
    PRIMARY KEY (C_DSID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='WebService数据源配置';

-- 外部数据对象（OutsideTable）
CREATE TABLE IF NOT EXISTS T_OUTSIDE_DATASTRUCT (
    C_ID               VARCHAR(200)   NOT NULL COMMENT '外部对象ID',
    C_DATASTRUCT_NAME  VARCHAR(200)   NULL     COMMENT '外部对象名称',
    C_DATASOURCE_ID    VARCHAR(64)    NULL     COMMENT '数据源ID',
    C_DATAOBJECT       VARCHAR(500)   NULL     COMMENT '外部表名或处理类',
    C_DATAOBJECT_TYPE  INT            NULL DEFAULT 0 COMMENT '对象类型(选择适配器)',
    N_PRIORITY         INT            NULL DEFAULT 0 COMMENT '优先级，小者优先',
    N_GRADE            INT            NULL DEFAULT 0 COMMENT '数据等级',
    C_OWNER            VARCHAR(200)   NULL     COMMENT '所有者',
    N_TIMEOUT          INT            NULL DEFAULT 30 COMMENT '超时(秒)',
    C_ENABLE           VARCHAR(20)    NULL DEFAULT '1' COMMENT '支持的操作类型',
    C_DEPTNUM          VARCHAR(100)   NULL     COMMENT '部门编号',
    N_DISTRIBUTE       INT            NULL DEFAULT 0 COMMENT '分流标志',
    C_CONDITION        VARCHAR(2000)  NULL     COMMENT '附加条件',
    N_PAGE             INT            NULL DEFAULT 0 COMMENT '是否分页',
    N_TRANS            INT            NULL DEFAULT 0 COMMENT '是否事务',
    C_DATASTRUCT_DESC  VARCHAR(1000)  NULL     COMMENT '描述',
    PRIMARY KEY (C_ID),
    KEY IDX_OUTSIDE_DATASTRUCT_DS (C_DATASOURCE_ID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='外部数据对象';

-- 外部数据对象字段（OutsideTableColumn）
CREATE TABLE IF NOT EXISTS T_OUTSIDE_DATASTRUCT_COLUMN (
    N_ID                 BIGINT         NOT NULL AUTO_INCREMENT COMMENT '主键',
    C_OBJECT_ID          VARCHAR(200)   NULL     COMMENT '外部对象ID',
    C_NAME               VARCHAR(100)   NULL     COMMENT '字段英文名',
    C_COMMENT            VARCHAR(200)   NULL     COMMENT '字段中文名',
    C_DATATYPE           VARCHAR(64)    NULL     COMMENT '字段类型',
    N_CODE_CONVERT_TYPE  INT            NULL DEFAULT 0 COMMENT '代码转换类型',
    C_FROM_OBJECT_ID     VARCHAR(200)   NULL     COMMENT '翻译来源对象ID',
    C_CONDITION          VARCHAR(2000)  NULL     COMMENT 'select/where组装条件',
    C_COLUMN_VALUE       VARCHAR(500)   NULL     COMMENT '常量值',
    C_GET_CODE_BY_CHAR   VARCHAR(8)     NULL DEFAULT '0' COMMENT '翻译拼接模式',
    C_DEFAULT_VALUE      VARCHAR(500)   NULL     COMMENT '默认值',
    C_FORMAT             VARCHAR(100)   NULL     COMMENT '转换格式',
    N_IS_NEED            INT            NULL DEFAULT 0 COMMENT '是否必须',
    N_CUT_TYPE           INT            NULL DEFAULT 0 COMMENT '截取类型',
    N_DIFF_COLUMN        INT            NULL DEFAULT 0 COMMENT '状态判断列',
    C_SORT_COLUMN        VARCHAR(100)   NULL     COMMENT '比较函数',
    C_SELECT_CONDITION   VARCHAR(500)   NULL     COMMENT '查询条件',
    N_SORT               INT            NULL     COMMENT '排序号(资源目录同步写入)',
    PRIMARY KEY (N_ID),
    KEY IDX_OUTSIDE_COLUMN_OBJ (C_OBJECT_ID, C_NAME),
    KEY IDX_OUTSIDE_COLUMN_FROM (C_FROM_OBJECT_ID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='外部数据对象字段';

-- 字段映射（FieldMapping）
CREATE TABLE IF NOT EXISTS T_DATASOURCE_MAP (
    N_ID                 BIGINT        NOT NULL AUTO_INCREMENT COMMENT '主键',
    C_LOCAL_OBJECT_ID    VARCHAR(100)  NULL COMMENT '本地表名',
    C_OUTSIDE_OBJECT_ID  VARCHAR(200)  NULL COMMENT '外部对象ID',
    C_LOCAL_COLUMN       VARCHAR(100)  NULL COMMENT '本地字段',
    C_OUTSIDE_COLUMN     VARCHAR(100)  NULL COMMENT '外部字段',
    C_LOCAL_CNNAME       VARCHAR(200)  NULL COMMENT '本地字段中文名',
    C_OUT_CNNAME         VARCHAR(200)  NULL COMMENT '外部字段中文名',
    PRIMARY KEY (N_ID),
    KEY IDX_DATASOURCE_MAP_LOCAL (C_LOCAL_OBJECT_ID, C_LOCAL_COLUMN),
    KEY IDX_DATASOURCE_MAP_OUT (C_OUTSIDE_OBJECT_ID, C_OUTSIDE_COLUMN)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='字段映射';

-- 第三方应用（ThirdPartyAppInfo）
CREATE TABLE IF NOT EXISTS T_THIRD_PARTY_APP (
    C_APPKEY        VARCHAR(64)    NOT NULL COMMENT '应用标识',
    C_APP_NAME      VARCHAR(200)   NULL     COMMENT '应用名称',
    C_COMPANY_NAME  VARCHAR(200)   NULL     COMMENT '开发单位',
    C_PHONE_NO      VARCHAR(50)    NULL     COMMENT '联系电话',
    N_STATUS        INT            NOT NULL DEFAULT 0 COMMENT '应用状态',
    N_APP_TYPE      INT            NOT NULL DEFAULT 0 COMMENT '应用类型',
    N_APP_LOCATION  INT            NOT NULL DEFAULT 0 COMMENT '部署位置',
    C_APP_DESC      VARCHAR(1000)  NULL     COMMENT '应用描述',
    C_APP_PKG       VARCHAR(200)   NULL     COMMENT '应用包名',
    C_IF_ENABLE     VARCHAR(2)     NULL DEFAULT '1' COMMENT '是否启用 1=启用 0=停用',
    D_CREATE_TIME   DATETIME       NULL     COMMENT '创建时间',
    D_UPDATE_TIME   DATETIME       NULL     COMMENT '修改时间',
    PRIMARY KEY (C_APPKEY),
    KEY IDX_THIRD_PARTY_APP_PKG (C_APP_PKG)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='第三方应用';

-- 应用可访问的本地表（AppTablePower）
CREATE TABLE IF NOT EXISTS T_APP_TABLE_POWER (
    C_ID               VARCHAR(64)   NOT NULL COMMENT '主键',
    C_LOCAL_TABLENAME  VARCHAR(100)  NULL     COMMENT '本地表名',
    C_APPKEY           VARCHAR(64)   NULL     COMMENT '应用标识',
    PRIMARY KEY (C_ID),
    KEY IDX_APP_TABLE_POWER_APP (C_APPKEY),
    KEY IDX_APP_TABLE_POWER_TABLE (C_LOCAL_TABLENAME)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='应用本地表权限';

-- 本地字典（GydmTable）
CREATE TABLE IF NOT EXISTS T_GYDM_TABLE (
    C_ID    VARCHAR(32)   NOT NULL COMMENT '字典ID',
    C_NAME  VARCHAR(200)  NULL     COMMENT '字典名称',
    PRIMARY KEY (C_ID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='本地字典';

-- 本地字典代码项（GydmItem）
CREATE TABLE IF NOT EXISTS T_GYDM_ITEM (
    C_TABLE_ID    VARCHAR(32)   NOT NULL COMMENT '字典ID',
    C_ITEM_VALUE  VARCHAR(100)  NOT NULL COMMENT '代码值',
    C_ITEM_NAME   VARCHAR(200)  NULL     COMMENT '代码名称',
    C_EXPLAIN_1   VARCHAR(500)  NULL     COMMENT '说明1',
    C_EXPLAIN_2   VARCHAR(500)  NULL     COMMENT '说明2',
    PRIMARY KEY (C_TABLE_ID, C_ITEM_VALUE)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='本地字典代码项';

-- 动态处理类（DynamicClass）
CREATE TABLE IF NOT EXISTS T_DYNAMIC_CLASS (
    N_ID               BIGINT        NOT NULL AUTO_INCREMENT COMMENT '主键',
    C_CLASS_FULL_NAME  VARCHAR(300)  NULL COMMENT '类全限定名',
    C_CN_DESC          VARCHAR(200)  NULL COMMENT '中文描述',
    PRIMARY KEY (N_ID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='动态处理类';

-- 系统运行参数（model.SystemConfig）
CREATE TABLE IF NOT EXISTS T_SYSTEM_CONFIG (
    C_CODE         VARCHAR(100)   NOT NULL COMMENT '参数编码',
    C_VALUE        VARCHAR(2000)  NULL     COMMENT '参数值',
    C_PARENT_CODE  VARCHAR(100)   NULL     COMMENT '上级编码',
    PRIMARY KEY (C_CODE),
    KEY IDX_SYSTEM_CONFIG_PARENT (C_PARENT_CODE)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='系统运行参数';

-- 敏感词（Sensitive）
CREATE TABLE IF NOT EXISTS T_SENSITIVE (
    C_ID               VARCHAR(64)    NOT NULL COMMENT '主键',
    C_LOCAL_TABLENAME  VARCHAR(100)   NULL     COMMENT '本地表名',
    C_CONTENT          VARCHAR(500)   NULL     COMMENT '敏感词',
    C_ENABLE           VARCHAR(2)     NULL     COMMENT '启用方式 1/2/3',
    C_RESPONSE_RESULT  VARCHAR(1000)  NULL     COMMENT '命中时的响应',
    C_CASE_SENSITIVE   VARCHAR(2)     NULL DEFAULT '0' COMMENT '区分大小写 0=否 1=是',
    PRIMARY KEY (C_ID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='敏感词';

-- SOD 应用（ppc.entity.SodApp）
CREATE TABLE IF NOT EXISTS T_DRS_SOD_APP (
    APP_ID            VARCHAR(64)  NOT NULL COMMENT '应用ID',
    REGIONALISM_CODE  VARCHAR(32)  NOT NULL COMMENT '行政区划代码',
    STATUS            INT          NULL     COMMENT '状态 1=启用 0=停用',
    UPDATE_TIME       BIGINT       NULL     COMMENT 'SOD端更新时间(毫秒)',
    PRIMARY KEY (APP_ID, REGIONALISM_CODE)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='SOD应用';

-- SOD 资源（ppc.entity.SodRes）
CREATE TABLE IF NOT EXISTS T_DRS_SOD_RES (
    RESOURCE_ID                 VARCHAR(64)   NOT NULL COMMENT '资源ID',
    NETWORK_CODE                VARCHAR(32)   NULL     COMMENT '网络代码',
    REGIONALISM_CODE            VARCHAR(32)   NULL     COMMENT '行政区划代码',
    RESOURCE_INTERFACE_ADDRESS  VARCHAR(500)  NULL     COMMENT '资源接口地址',
    STATUS                      INT           NOT NULL DEFAULT 0 COMMENT '状态 4=已上架',
    UPDATE_TIME                 BIGINT        NULL     COMMENT 'SOD端更新时间(毫秒)',
    PRIMARY KEY (RESOURCE_ID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='SOD资源';

-- SOD 应用资源授权（ppc.entity.SodAppRes）
CREATE TABLE IF NOT EXISTS T_DRS_SOD_APP_RES (
    APP_RESOURCE_ID       VARCHAR(64)  NOT NULL COMMENT '授权ID',
    APP_ID                VARCHAR(64)  NULL     COMMENT '应用ID',
    APP_REGIONALISM_CODE  VARCHAR(32)  NULL     COMMENT '应用行政区划代码',
    RESOURCE_ID           VARCHAR(64)  NULL     COMMENT '资源ID',
    STATUS                INT          NULL     COMMENT '状态 1=有效 0=失效',
    UPDATE_TIME           BIGINT       NULL     COMMENT 'SOD端更新时间(毫秒)',
    PRIMARY KEY (APP_RESOURCE_ID),
    KEY IDX_SOD_APP_RES_APP (APP_ID, APP_REGIONALISM_CODE, RESOURCE_ID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='SOD应用资源授权';

-- 应用访问日志（ppc.entity.SodAppLog），待上报SOD
CREATE TABLE IF NOT EXISTS T_DRS_SOD_APP_LOG (
    ID           VARCHAR(32)   NOT NULL COMMENT 'ID',
    DRS_ID       VARCHAR(32)   NULL     COMMENT 'DRS ID',
    USER_ID      VARCHAR(255)  NULL     COMMENT '用户ID',
    NAME         VARCHAR(255)  NULL     COMMENT '用户姓名',
    DEPT_NO      VARCHAR(255)  NULL     COMMENT '部门编号',
    ID_NUMBER    VARCHAR(255)  NULL     COMMENT '身份证号',
    REQUEST_ID   VARCHAR(255)  NULL     COMMENT '请求ID',
    LOG_TYPE     VARCHAR(255)  NULL     COMMENT '日志类型',
    REQ_IP       VARCHAR(255)  NULL     COMMENT '请求IP',
    APP_PACKAGE  VARCHAR(255)  NULL     COMMENT '应用包名',
    REQTIME      BIGINT        NULL     COMMENT '请求时间',
    RESOURCE_ID  VARCHAR(255)  NULL     COMMENT '资源ID',
    PARAMS       LONGTEXT      NULL     COMMENT '请求参数',
    RESPONSE     LONGTEXT      NULL     COMMENT '响应数据',
    CREATE_TIME  BIGINT        NULL     COMMENT '日志产生时间',
    PRIMARY KEY (ID),
    KEY IDX_SOD_APP_LOG_TIME (CREATE_TIME)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='应用访问日志';

-- 系统操作日志（log.entity.SysLog）
CREATE TABLE IF NOT EXISTS T_DRS_SYS_LOG (
    ID                VARCHAR(64)    NOT NULL COMMENT 'ID',
    ACCOUNT           VARCHAR(64)    NULL     COMMENT '操作人账号',
    NAME              VARCHAR(100)   NULL     COMMENT '操作人姓名',
    IP                VARCHAR(64)    NULL     COMMENT '操作人IP',
    LOG_TYPE          VARCHAR(32)    NULL     COMMENT '日志类型编码',
    LOG_MODULE        VARCHAR(32)    NULL     COMMENT '功能模块编码',
    MODULE_DETAIL     VARCHAR(500)   NULL     COMMENT '操作内容',
    RESULT            VARCHAR(32)    NULL     COMMENT '结果 1=成功',
    REMARK            VARCHAR(2000)  NULL     COMMENT '备注',
    CREATE_TIMESTAMP  BIGINT         NULL     COMMENT '操作时间(毫秒)',
    PRIMARY KEY (ID),
    KEY IDX_SYS_LOG_TIME (CREATE_TIMESTAMP)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='系统操作日志';

-- 控制台用户（powermanager.bean.User）。密码 = AESUtil.AESEncryptPass(md5Hex(明文))
CREATE TABLE IF NOT EXISTS T_DRS_USER (
    C_USER_ID                    VARCHAR(64)   NOT NULL COMMENT '用户ID',
    C_PASSWORD                   VARCHAR(200)  NULL     COMMENT '密码',
    N_ERROR_TIMES                INT           NULL     COMMENT '连续输错次数',
    N_LOCK_TIMESTAMP             BIGINT        NULL     COMMENT '锁定到(毫秒)',
    N_LAST_CHANGE_PWD_TIMESTAMP  BIGINT        NULL     COMMENT '最近改密时间(毫秒)',
    C_OLD_PASSWORD               VARCHAR(200)  NULL     COMMENT '上一次的密码',
    PRIMARY KEY (C_USER_ID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='控制台用户';

-- 控制台角色（powermanager.bean.Role）
CREATE TABLE IF NOT EXISTS T_DRS_ROLE (
    N_ROLE_ID    INT           NOT NULL COMMENT '角色ID',
    C_ROLE_NAME  VARCHAR(100)  NULL     COMMENT '角色名称',
    PRIMARY KEY (N_ROLE_ID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='控制台角色';

-- 控制台菜单（powermanager.bean.Menu）
CREATE TABLE IF NOT EXISTS T_DRS_MENU (
    N_MENU_ID    INT           NOT NULL COMMENT '菜单ID',
    C_MENU_NAME  VARCHAR(100)  NULL     COMMENT '菜单名称',
    C_URL        VARCHAR(300)  NULL     COMMENT '页面地址，非叶子为空',
    N_IS_LEAF    INT           NOT NULL DEFAULT 1 COMMENT '是否叶子 1=是 0=否',
    N_PARENT_ID  INT           NOT NULL DEFAULT 0 COMMENT '上级菜单ID，一级为0',
    PRIMARY KEY (N_MENU_ID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='控制台菜单';

-- 用户-角色
CREATE TABLE IF NOT EXISTS T_DRS_USER_ROLE (
    C_USER_ID  VARCHAR(64)  NOT NULL COMMENT '用户ID',
    N_ROLE_ID  INT          NOT NULL COMMENT '角色ID',
    PRIMARY KEY (C_USER_ID, N_ROLE_ID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='用户角色';

-- 角色-菜单
CREATE TABLE IF NOT EXISTS T_DRS_ROLE_MENU (
    N_ROLE_ID  INT  NOT NULL COMMENT '角色ID',
    N_MENU_ID  INT  NOT NULL COMMENT '菜单ID',
    PRIMARY KEY (N_ROLE_ID, N_MENU_ID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='角色菜单';

-- Web服务调用账号（powermanager.bean.WsAccount）
CREATE TABLE IF NOT EXISTS T_DRS_WS_ACCOUNT (
    C_USER_ID  VARCHAR(64)  NOT NULL COMMENT '账号ID',
    C_USER_IP  VARCHAR(64)  NULL     COMMENT '允许的来源IP',
    PRIMARY KEY (C_USER_ID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='Web服务调用账号';

-- 身份证关联信息配置（business.zz.SfzGlxx 经本地连接读取，表名小写）：按 c_nameid 与远端索引表关联，
-- c_bs='1' 的公共关联项逐条到 c_sjy 所指外部数据对象按 c_tj 核查身份证号
CREATE TABLE IF NOT EXISTS t_zhcx_sfzglxx (
    c_qqlb    VARCHAR(50)   NULL COMMENT '请求类别',
    c_zwmc    VARCHAR(100)  NULL COMMENT '中文名称',
    c_gltj    VARCHAR(100)  NULL COMMENT '关联条件字段',
    c_sjyid   VARCHAR(200)  NULL COMMENT '数据源ID',
    c_bs      VARCHAR(2)    NULL COMMENT '标识：1=公共关联项，须到数据源核查',
    c_sjy     VARCHAR(200)  NULL COMMENT '核查用外部数据对象ID',
    c_tj      VARCHAR(100)  NULL COMMENT '核查条件字段',
    c_nameid  VARCHAR(50)   NULL COMMENT '关联项名称ID（gxsys_value.name_id）',
    c_t_gltj  VARCHAR(100)  NULL COMMENT '核查到记录时的关联条件字段'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='身份证关联信息配置';
