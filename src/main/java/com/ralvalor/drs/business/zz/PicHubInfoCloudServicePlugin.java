/*
 * Declares a package-private contract for storing files or raw byte content under application and
 * user IDs, reading a stored picture's properties, and fetching bytes by resource id and name.
 * Behaviour comes entirely from implementing classes.
 */
package com.ralvalor.drs.business.zz;

import java.util.List;
import java.util.Map;

interface PicHubInfoCloudServicePlugin {

    String addPicHubInfoCloudFile(String applicationId, String userId, String fileName, String fileType, String description,
            Map<String, String> props, long size, byte[] content);

    Map<String, String> getPicHubInfoPicProps(String applicationId, String picId);
    
    String addSSYTHJZXXWithOutHkey(String applicationId, String userId, byte[] content);
    
    String addSSYTHJZXXWithHkey(String applicationId, String userId, String hkey,byte[] content);
    
    String addSSYTHJZXXsWithHkey(String applicationId, String userId, List<Map<String,byte[]>> content);
    
    String addSSYTHJZXXsWithHkey2(String applicationId, String userId, Map<String,byte[]> content);

    
    byte[] getSSYTHJZXX(String applicationId,String resource_id, String resource_name);
    
}
