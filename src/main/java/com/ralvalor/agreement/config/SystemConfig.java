/*
 * Loads one properties file into a single shared PropertiesConfiguration and serves typed lookups
 * from it. The file comes from the path in the "datasource.properties" system property, or from
 * the classpath resource of that name when the property is blank. The constructor runs once, on
 * the first getInstance call, through the Holder class. When neither source exists, or loading
 * fails, the configuration stays empty: getString then gives null, the getters without a default
 * throw, and the getters with a default return it. The reloading strategy is attached only after a
 * successful load.
 */
package com.ralvalor.agreement.config;

import java.io.File;
import java.net.URL;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.reloading.FileChangedReloadingStrategy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 系统键值配置(datasource.properties)。
 * <p>
 * 文件位置取系统属性 "datasource.properties"(与 {@code com.ralvalor.drs.util.DbConfig} 相同);
 * 未设置该属性时取类路径下的 datasource.properties。文件修改后自动重新加载。
 * </p>
 * getString 对不存在的键返回 null;不带默认值的 getInt/getBoolean 对不存在的键抛出
 * {@link java.util.NoSuchElementException}(commons-configuration 的约定),带默认值的版本返回默认值。
 */
public class SystemConfig {

	private static final Logger log = LoggerFactory.getLogger(SystemConfig.class);

	/** 系统属性名,同时也是类路径下缺省的文件名 */
	public static final String CONFIG_PROPERTY = "datasource.properties";

	/**
	 * The one configuration every getter reads. It is empty when no file was found or the load
	 * failed.
	 */
	private final PropertiesConfiguration config;

	private SystemConfig() {
		config = new PropertiesConfiguration();
		config.setEncoding("UTF-8");
		// With list splitting off, a value containing commas stays one string instead of becoming
		// a list.
		config.setDelimiterParsingDisabled(true);
		String path = System.getProperty(CONFIG_PROPERTY);
		try {
			// A blank or whitespace-only property counts as unset, so the classpath resource is
			// used instead.
			if (path != null && path.trim().length() > 0) {
				config.setFile(new File(path.trim()));
				config.load();
			} else {
				URL url = SystemConfig.class.getClassLoader().getResource(CONFIG_PROPERTY);
				if (url == null) {
					log.error("系统属性 {} 未设置,类路径下也没有 {},系统配置为空", CONFIG_PROPERTY, CONFIG_PROPERTY);
					// This early return skips the reloading strategy, so the empty configuration
					// never picks up a file later.
					return;
				}
				config.setURL(url);
				config.load();
			}
			// 文件修改后重新加载
			config.setReloadingStrategy(new FileChangedReloadingStrategy());
			log.info("系统配置已加载: {}", config.getURL());
		} catch (ConfigurationException e) {
			// In the classpath branch the logged path is null, because the system property was not
			// set.
			log.error("加载系统配置 {} 失败", path, e);
		}
	}

	/**
	 * Class initialization runs the constructor exactly once, when getInstance first touches
	 * INSTANCE.
	 */
	private static class Holder {
		private static final SystemConfig INSTANCE = new SystemConfig();
	}

	public static SystemConfig getInstance() {
		return Holder.INSTANCE;
	}

	/**
	 * @param key 配置项的键
	 * @return 配置值,不存在时为 null
	 */
	public String getString(String key) {
		return config.getString(key);
	}

	/**
	 * @throws java.util.NoSuchElementException 键不存在
	 * @throws org.apache.commons.configuration.ConversionException 值不是整数
	 */
	public int getInt(String key) {
		return config.getInt(key);
	}

	public int getInt(String key, int defaultValue) {
		return config.getInt(key, defaultValue);
	}

	/**
	 * 值为 true/false、yes/no、on/off 时可解析。
	 * @throws java.util.NoSuchElementException 键不存在
	 */
	public boolean getBoolean(String key) {
		return config.getBoolean(key);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return config.getBoolean(key, defaultValue);
	}
}
