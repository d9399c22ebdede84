/*
 * Highway checkpoint query. It runs the generic DatabaseAdapter against the current outside table,
 * temporarily using the table's owner as the data object name and blanking the owner. It then
 * replaces each row's pic_vehicle value, in lower- or upper-case key, with base64 of the image
 * fetched from that URL. The finally block puts the original data object and owner back even when
 * the query or a download throws.
 */
package com.ralvalor.drs.business.xn;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.model.OutsideTable;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.business.common.DatabaseAdapter;

import java.util.Base64;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 高速卡口
 */
public class GskkServer implements WorkFlow {
    private final Logger log = LoggerFactory.getLogger(GskkServer.class);

    @Override
    public void process(WorkSheet sheet) throws ServiceException {
        if (log.isDebugEnabled()) {
            log.debug("进入GskkServer.process方法!");
        }
        OutsideTable cds = sheet.getCurrOutTable();
        String outDataObj = cds.getOutDataObject();
        String owner = cds.getOwner();
        try {
            // The swap must come before the adapter call, because the adapter reads the current
            // outside table from the sheet.
            cds.setOutDataObject(cds.getOwner());
            cds.setOwner("");
            sheet.setCurrOutTable(cds);
            new DatabaseAdapter().process(sheet);
            List<HashMap<String, String>> listMap = sheet.getQueryResultList();
            if (!HelpFunction.isEmpty(listMap)) {
                log.debug("start get photo!");
                for (HashMap<String, String> rowMap : listMap) {
                    // Rows with neither spelling of the key are left untouched.
                    if (!rowMap.containsKey("pic_vehicle") && !rowMap.containsKey("pic_vehicle".toUpperCase()))
                        continue;

                    log.debug("request photo!");
                    if (!HelpFunction.isEmpty(rowMap.get("pic_vehicle"))) {
                        // Each key spelling is converted on its own, so a row holding both gets
                        // both replaced. An empty value is skipped without a request.
                        rowMap.put("pic_vehicle", XnFunction.nvl(getBase64ByUrl(rowMap.get("pic_vehicle")), ""));
                    }
                    if (!HelpFunction.isEmpty(rowMap.get("pic_vehicle".toUpperCase()))) {
                        rowMap.put("pic_vehicle".toUpperCase(), XnFunction.nvl(getBase64ByUrl(rowMap.get("pic_vehicle".toUpperCase())), ""));
                    }
                }
            }

        } finally {
            cds.setOutDataObject(outDataObj);
            cds.setOwner(owner);
            sheet.setCurrOutTable(cds);
        }

    }

    /**
     * 根据图片url获取图片的base64数据
     *
     * @param url 图片url
     */
    private String getBase64ByUrl(String url) {
        log.debug("进入GskkServer.getBase64ByUrl方法!");
        log.debug("url=" + url);
        // A null from the HTTP fetch is passed on as null, without encoding.
        byte[] retB = XnFunction.sendHttpRequestByte(url);
        if (retB == null)
            return null;
        // Lines are wrapped at 76 characters and separated by "\n" alone rather than CRLF.
        Base64.Encoder encoder = Base64.getMimeEncoder(76, new byte[]{'\n'});
        return encoder.encodeToString(retB);
    }
}
