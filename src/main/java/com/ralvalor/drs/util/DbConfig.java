package com.ralvalor.drs.util;

import java.io.File;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.FileConfiguration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.reloading.FileChangedReloadingStrategy;

public class DbConfig {
	private FileConfiguration system ;

    private DbConfig() {
    	init();
    }

	private void init(){
		// The file path comes from the datasource.properties system property. If loading fails,
		// the error is only printed and the configuration stays empty, so getString returns null.
		String systemProperties = System.getProperty("datasource.properties");
		system = new PropertiesConfiguration();
		system.setEncoding("UTF-8");
		// The file is reread when it changes, so values can differ between calls.
		system.setReloadingStrategy(new FileChangedReloadingStrategy());
		// load the file by properties
		try {
			system.load(new File(systemProperties));
		} catch (ConfigurationException e) {
			e.printStackTrace();
		}		
	}
    
	/**
	 * Create an enum to ensure the singleton of DbConfig
	 */
	private static enum DbProperties {
		INSTANCE;

		private DbConfig config;

		private DbProperties() {
			config = new DbConfig();
		}
		public DbConfig getInstance() {
			return config;
		}
	}
	
	public static DbConfig getInstance(){
		return DbProperties.INSTANCE.getInstance();
	}
	/**
	 * @param key in the config file 
	 * @return config value by key
	 */
	public String getString(String key) {
		return system.getString(key);
	}
}
