/*
 * Gives static, lazily cached access to seven DAO beans, each looked up by its type through
 * BeanUtils, so code outside the container can reach them. Each getter fetches its bean on the
 * first call, keeps it in a static field and returns that reference on later calls. If the lookup
 * yields null, the field stays null and the next call looks the bean up again.
 */
package com.ralvalor.drs.dao;

import com.ralvalor.drs.util.BeanUtils;

public class DaoService {
		/**
		 * These static fields are shared by every caller in the class loader, and each stays null
		 * until its own getter first runs.
		 */
		private static OutsideDsDao dataSourceDao = null;// 外部数据源
		private static FieldMappingDao fieldMappingDao = null;// 字段映射
		private static LocalTableDao localTableDao = null;// 本地表信息
		private static LocalColumnDao localColumnDao = null;// 本地列信息
		private static OutsideTableDao outTableDao = null;// 外部表信息
		private static OutsideColumnDao outColumnDao = null;// 外部列信息
		private static DynamicClassDao dynamicClassDao = null;// 动态类信息

		public static OutsideDsDao getDataSourceDao() {
			// The bean is looked up only while the cached reference is still null; every getter
			// below follows this same pattern.
			if (dataSourceDao == null) {
				dataSourceDao = BeanUtils
						.getBean(OutsideDsDao.class);
			}
			return dataSourceDao;
		}


		public static FieldMappingDao getFieldMappingDao() {
			if (fieldMappingDao == null) {
				fieldMappingDao = BeanUtils
						.getBean(FieldMappingDao.class);
			}
			return fieldMappingDao;
		}

		public static LocalTableDao getLocalTableDao() {
			if (localTableDao == null) {
				localTableDao = BeanUtils
						.getBean(LocalTableDao.class);
			}
			return localTableDao;
		}

		public static LocalColumnDao getLocalColumnDao() {
			if (localColumnDao == null) {
				localColumnDao = BeanUtils
						.getBean(LocalColumnDao.class);
			}
			return localColumnDao;
		}

		public static OutsideTableDao getOutTableDao() {
			if (outTableDao == null) {
				outTableDao = BeanUtils
						.getBean(OutsideTableDao.class);
			}
			return outTableDao;
		}

		public static OutsideColumnDao getOutColumnDao() {
			if (outColumnDao == null) {
				outColumnDao = BeanUtils
						.getBean(OutsideColumnDao.class);
			}
			return outColumnDao;
		}

		public static DynamicClassDao getDynamicClassDao() {
			if (dynamicClassDao == null) {
				dynamicClassDao = BeanUtils
						.getBean(DynamicClassDao.class);
			}
			return dynamicClassDao;
		}

}
