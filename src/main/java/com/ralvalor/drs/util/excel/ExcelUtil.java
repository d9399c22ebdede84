/*
 * Reads one sheet from an uploaded .xls file and writes a list of objects to an .xls stream.
 * parseExcel loads the whole workbook from the DWR upload and returns the requested sheet.
 * getExcelAsTitle applies excelFields to the class of the first list element to get its columns.
 * It then builds a title row, a header row and one row per element, and setCellValue picks each
 * cell's type. Each export creates its own workbook and date format, so concurrent calls share no
 * state.
 */
package com.ralvalor.drs.util.excel;

import com.ralvalor.drs.util.ServiceException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.OfficeXmlFileException;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.WorkbookUtil;
import org.directwebremoting.io.FileTransfer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Excel 导入导出（Apache POI HSSF，即 Excel 97-2003 的 .xls 格式）
 * <p>
 * 导出的列取自数据对象中标注了 {@link ExcelCell} 的属性，按声明顺序排列；类中没有标注时取全部非静态属性。
 */
public class ExcelUtil {

    private static final Logger log = LoggerFactory.getLogger(ExcelUtil.class);

    // 日期属性的导出格式
    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
    // 未标注 ExcelCell 时的列宽（字符数）
    private static final int DEFAULT_WIDTH = 20;
    // Excel 列宽上限（字符数）
    private static final int MAX_WIDTH = 255;

    private ExcelUtil() {
    }

    /**
     * 解析上传的 Excel（.xls）文件
     * @param excel      DWR 上传的文件
     * @param sheetIndex 工作表序号，从 0 开始
     * @return 工作表，文件中没有该序号的工作表时返回 null
     * @throws ServiceException 文件是 Excel 2007+（.xlsx）格式，当前只支持 .xls
     * @throws IOException      读取失败或不是 Excel 文件
     */
    public static Sheet parseExcel(FileTransfer excel, int sheetIndex) throws IOException, ServiceException {
        InputStream in = excel.getInputStream();
        Workbook workbook;
        try {
            // HSSFWorkbook reads the whole stream into memory, so the input can be closed in
            // finally on success and failure alike; POI reports an .xlsx upload as
            // OfficeXmlFileException.
            workbook = new HSSFWorkbook(in);
        } catch (OfficeXmlFileException e) {
            log.error("不支持的Excel格式:{}", excel.getFilename(), e);
            throw new ServiceException("暂不支持Excel 2007及以上(xlsx)格式，请另存为xls格式后上传");
        } finally {
            in.close();
        }
        // Negative indexes are checked as well, since getSheetAt would throw on them instead of
        // returning null.
        if (sheetIndex < 0 || sheetIndex >= workbook.getNumberOfSheets()) {
            log.warn("Excel文件{}中没有序号为{}的工作表", excel.getFilename(), sheetIndex);
            return null;
        }
        return workbook.getSheetAt(sheetIndex);
    }

    /**
     * 导出带标题的 Excel（.xls）：第 1 行为合并单元格的标题，第 2 行为列名，其后每个对象一行。
     * 写入后只 flush，不关闭输出流。
     * @param out       输出流
     * @param sheetName 工作表名称
     * @param title     标题
     * @param dataList  数据，元素的属性按 {@link ExcelCell} 标注取列
     * @param titleList 列名，依次对应各列
     * @throws IOException 写出失败
     */
    public static void getExcelAsTitle(OutputStream out, String sheetName, String title, List<?> dataList,
            List<String> titleList) throws IOException {
        HSSFWorkbook workbook = new HSSFWorkbook();
        try {
            // WorkbookUtil.createSafeSheetName replaces characters Excel forbids in sheet names
            // and shortens names longer than 31 characters.
            HSSFSheet sheet = workbook.createSheet(
                    sheetName == null ? "Sheet1" : WorkbookUtil.createSafeSheetName(sheetName));

            // Columns come only from the first element's class; an empty list or a null first
            // element gives no field columns, so only the titles in titleList make columns.
            List<Field> fields = dataList == null || dataList.isEmpty() || dataList.get(0) == null
                    ? new ArrayList<Field>() : excelFields(dataList.get(0).getClass());
            int titleSize = titleList == null ? 0 : titleList.size();
            // Example: 3 titles and 5 fields give 5 columns, the last two headed by field names; 5
            // titles and 3 fields give 5 header cells, and only the first 3 columns get data.
            int colCount = Math.max(titleSize, fields.size());

            // 标题行
            HSSFCellStyle titleStyle = workbook.createCellStyle();
            HSSFFont titleFont = workbook.createFont();
            titleFont.setBold(true);
            titleFont.setFontHeightInPoints((short) 14);
            titleStyle.setFont(titleFont);
            titleStyle.setAlignment(HorizontalAlignment.CENTER);
            HSSFRow titleRow = sheet.createRow(0);
            HSSFCell titleCell = titleRow.createCell(0);
            titleCell.setCellValue(title == null ? "" : title);
            titleCell.setCellStyle(titleStyle);
            // A merged region must span at least two cells, so a one-column sheet keeps the title
            // in a plain cell.
            if (colCount > 1) {
                sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, colCount - 1));
            }

            // 列名行
            HSSFCellStyle headStyle = workbook.createCellStyle();
            HSSFFont headFont = workbook.createFont();
            headFont.setBold(true);
            headStyle.setFont(headFont);
            headStyle.setAlignment(HorizontalAlignment.CENTER);
            HSSFRow headRow = sheet.createRow(1);
            for (int i = 0; i < colCount; i++) {
                HSSFCell cell = headRow.createCell(i);
                cell.setCellValue(i < titleSize ? titleList.get(i) : fields.get(i).getName());
                cell.setCellStyle(headStyle);
                // Header columns beyond the field list have no annotation, so they get the default
                // width.
                ExcelCell excelCell = i < fields.size() ? fields.get(i).getAnnotation(ExcelCell.class) : null;
                int width = excelCell == null ? DEFAULT_WIDTH : excelCell.width();
                // POI measures column width in 1/256 of a character. The width is first clamped to
                // 1–255, so 30 becomes 7680 and 0 becomes 256.
                sheet.setColumnWidth(i, Math.min(Math.max(width, 1), MAX_WIDTH) * 256);
            }

            // 数据行
            if (dataList != null) {
                // SimpleDateFormat is not thread-safe, so each export creates its own and reuses
                // it for every row.
                SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN);
                int rowIdx = 2;
                for (Object data : dataList) {
                    // The row is created before the null check, so a null element leaves an empty
                    // row and element k always lands on sheet row k + 2.
                    HSSFRow row = sheet.createRow(rowIdx++);
                    if (data == null) {
                        continue;
                    }
                    for (int i = 0; i < fields.size(); i++) {
                        Field field = fields.get(i);
                        Object value;
                        try {
                            // Every element is read with the first element's fields, so the list
                            // is expected to hold objects of that class.
                            value = field.get(data);
                        } catch (IllegalAccessException e) {
                            // excelFields made the fields accessible; any failure here is rethrown
                            // as IOException, the only checked exception the method declares.
                            throw new IOException("读取属性" + field.getName() + "失败", e);
                        }
                        ExcelCell excelCell = field.getAnnotation(ExcelCell.class);
                        setCellValue(row.createCell(i), value, excelCell != null && excelCell.isDate(), dateFormat);
                    }
                }
            }
            // Writes the whole workbook to out; close() in finally frees the workbook whether or
            // not writing succeeds, and out stays open for the caller.
            workbook.write(out);
            out.flush();
        } finally {
            workbook.close();
        }
    }

    /**
     * 导出的属性：标注了 ExcelCell 的属性；都未标注时取全部非静态属性
     */
    private static List<Field> excelFields(Class<?> clazz) {
        List<Field> annotated = new ArrayList<Field>();
        List<Field> all = new ArrayList<Field>();
        // getDeclaredFields covers only this class, not its superclasses; synthetic fields, such
        // as an inner class's outer reference, are skipped along with statics.
        for (Field field : clazz.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                continue;
            }
            // Made accessible so that field.get can read private fields during export.
            field.setAccessible(true);
            all.add(field);
            if (field.isAnnotationPresent(ExcelCell.class)) {
                annotated.add(field);
            }
        }
        // If any field is annotated, all unannotated fields are left out.
        return annotated.isEmpty() ? all : annotated;
    }

    private static void setCellValue(HSSFCell cell, Object value, boolean isDate, SimpleDateFormat dateFormat) {
        // A null value leaves the created cell blank.
        if (value == null) {
            return;
        }
        // Only Date, Calendar and Number are converted; any other value under a date field, such
        // as a String, falls through and is written as usual.
        if (isDate) {
            Date date = null;
            if (value instanceof Date) {
                date = (Date) value;
            } else if (value instanceof Calendar) {
                date = ((Calendar) value).getTime();
            } else if (value instanceof Number) {
                // 数值按毫秒时间戳处理
                date = new Date(((Number) value).longValue());
            }
            if (date != null) {
                // The date is written as text in DATE_PATTERN, so the cell holds a string, not an
                // Excel date number.
                cell.setCellValue(dateFormat.format(date));
                return;
            }
        }
        if (value instanceof Number) {
            // Every Number becomes a numeric cell through doubleValue, so an Integer 5 shows as 5
            // and a BigDecimal is converted to double.
            cell.setCellValue(((Number) value).doubleValue());
        } else if (value instanceof Boolean) {
            cell.setCellValue((Boolean) value);
        } else {
            // Any other value, strings and enums included, is written as its String.valueOf text.
            cell.setCellValue(String.valueOf(value));
        }
    }
}
