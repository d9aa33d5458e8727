/*
 * Builds an Excel workbook with three sheets, Services, Objects and Attributes, that shows which
 * product column each customized class entry falls in and what share of the entries are custom.
 * main names a timestamped log and output file, then writeReport reads services.xml and
 * classnames.xml, takes totals and a comma-separated product list from the root attributes, and
 * writes header rows 1 to 3 before the data rows, which start at row 4. Each entry goes through
 * writeReportLine, which picks its column through getProductName and getCellNumber, recurses into
 * extension children on the same row, and increments the moved or custom counters. The summary in
 * row 0 is written last because its percentage depends on those counters. Per-sheet state such as
 * the current row, the Type row and the name cell lives in fields that the helpers select by
 * comparing the sheet argument with the three sheet fields, so the sheets must exist before any
 * helper runs.
 */
package psdi.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.net.URL;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import psdi.configure.ConfigXMLFactory;

/**
 * Extends AddOnListMetaDataClasses and overrides its log naming, root directory and log setup
 * methods; an instance holds the counters and workbook state for one report run.
 */
public class CustomMetaDataClassesReport extends AddOnListMetaDataClasses
{
    /**
     * Divisors for the summary percentages, read by setTotal from the totalsrv, totalobj and
     * totalattr root attributes; a zero here makes the float division in writeReportHeader give
     * Infinity or NaN, which BigDecimal then rejects.
     */
    int totalObjects = 0;
    int totalAttributes = 0;
    int totalServices = 0;
    /**
     * Set by setTotal from the percentsrv, percentobj and percentattr root attributes.
     */
    float percentObjects = 0;
    float percentAttributes = 0;
    float percentServices = 0;
    /**
     * Count custom_no_xml entries that getProductName reassigned to a named product through a PLUS
     * marker; only calcMoved increments them.
     */
    int objMoved = 0;
    int attrMoved = 0;
    int srvMoved = 0;
    /**
     * Count entries treated as custom; only calcCustom increments them, and writeReportHeader
     * divides them by the totals to get the Customization % cell.
     */
    int objCust = 0;
    int attrCust = 0;
    int srvCust = 0;

    /**
     * Holds the value given to setInputDir.
     */
    String inDir = null;

    /**
     * Opened by setOutputFile and written and closed at the end of writeReport, so setOutputFile
     * must run first.
     */
    FileOutputStream fileOut;
    HSSFWorkbook workbook;
    HSSFSheet worksheetSrv;
    HSSFSheet worksheetObj;
    HSSFSheet worksheetAttr;
    /**
     * Row 3 of each sheet, created by writeSourceType; writeReportLine overwrites the cell in each
     * entry's column with that entry's source, so a column shows the source of the last entry
     * written to it.
     */
    HSSFRow rowSourceSrv;
    /**
     * Data row being filled; writeReport creates it before each writeReportLine call and the
     * recursive extension calls reuse it, so an entry and its extensions share one row.
     */
    HSSFRow rowCurrentSrv;
    HSSFRow rowSourceObj;
    HSSFRow rowCurrentObj;
    HSSFRow rowSourceAttr;
    HSSFRow rowCurrentAttr;
    /**
     * Column 0 of the current data row, reused by all three sheets' loops; it holds the entry name
     * and writeReportLine reads it back to look for PLUS markers.
     */
    HSSFCell cellA0;
    // CellStyle.
    HSSFCellStyle cellStyleHeader;
    HSSFFont fontHeader;
    /**
     * Style for data cells; like cellStyleHeader it is a single workbook-level object, so every
     * cell using it shows its final settings.
     */
    HSSFCellStyle cellStyleLine;
    HSSFFont fontLine;



    /**
     * Builds listmetadataclass, then a fourteen-digit stamp of year, month, day, hour, minute and
     * second, then .log. MONTH is zero-based in GregorianCalendar, hence the + 1, and each field
     * under 10 gets a leading zero, so a MONTH value of 2 becomes 03 and minute 7 becomes 07.
     */
    @Override
    public String getScriptErrorFileName() throws Exception
    {
        String newFileName = null;

        try {
            GregorianCalendar cal = new GregorianCalendar();
            newFileName = "listmetadataclass" +
                            cal.get(GregorianCalendar.YEAR) +
                            (cal.get(GregorianCalendar.MONTH) + 1 < 10? "0" + (cal.get(GregorianCalendar.MONTH) + 1) : "" + (cal.get(GregorianCalendar.MONTH) + 1)) +
                            (cal.get(GregorianCalendar.DAY_OF_MONTH) < 10? "0" + cal.get(GregorianCalendar.DAY_OF_MONTH) : "" + cal.get(GregorianCalendar.DAY_OF_MONTH)) +
                            (cal.get(GregorianCalendar.HOUR_OF_DAY) < 10? "0" + cal.get(GregorianCalendar.HOUR_OF_DAY) : "" + cal.get(GregorianCalendar.HOUR_OF_DAY)) +
                            (cal.get(GregorianCalendar.MINUTE) < 10? "0" + cal.get(GregorianCalendar.MINUTE) : "" + cal.get(GregorianCalendar.MINUTE)) +
                            (cal.get(GregorianCalendar.SECOND) < 10? "0" + cal.get(GregorianCalendar.SECOND) : "" + cal.get(GregorianCalendar.SECOND))
                            + ".log";

        } catch (Exception e) {
            throw e;
        }
        return newFileName;
   }


   /***************************************************************************
    * Finds the root of the class path this class was loaded from,
    * falling back to the working directory.
    */
    @Override
    public String getRootDirectory()
        throws Exception
    {
        String rootDirName = null;
        try {
            // Resolves the class path root as a URL; getFile keeps URL escaping, and only %20 is
            // undone below.
            URL u = this.getClass().getResource("/");

            if (u !=null) {
                String s = u.getFile();
                s = s.replaceAll("%20", " ");  // because it replaces spaces with %20
                // A path of one character or less is ignored, which leaves rootDirName null so the
                // working directory is used.
                if(s !=null && s.length()> 1) {
                    // get rid of leading slash
                    rootDirName = s.substring(1);
                }
            }
            if (rootDirName == null) {
               rootDirName = System.getProperty("user.dir");
            }
        } catch(Exception e) {
            throw e;
        }

        // ensure a leading separator (none before a drive letter) and drop a trailing one
        if (rootDirName.indexOf("/") > -1) {
	        // On Windows a path such as C:/dir/classes has its colon at index 1 and gets no
	        // prefix; on Unix a path stripped to opt/app/classes above becomes /opt/app/classes
	        // again.
	        if(!rootDirName.startsWith(File.separator) && !(File.separatorChar == '\\' && rootDirName.indexOf(":") == 1)) {
	                rootDirName = File.separator + rootDirName;
	        }
	        // Only a forward slash is trimmed, so /opt/app/classes/ becomes /opt/app/classes; a
	        // user.dir value that holds only backslashes skips this whole block.
	        if(rootDirName.endsWith("/")) {
	                rootDirName = rootDirName.substring(0, rootDirName.length()-1);
	        }
	    }
        return rootDirName;
   }
    
	   
     /**
      * Creates a log directory under the root if needed and opens filename there for overwrite
      * (append false), assigning the fo and out stream fields that writeReport's error path prints
      * to. mkdir creates only the last directory level; if the directory still does not exist a
      * message is printed and the FileOutputStream constructor then fails with
      * FileNotFoundException.
      */
     @Override
     public void setupLogfile(String filename) throws Exception 
     {
		 try {

			 String rootDir = getRootDirectory();
			 String temp = rootDir + File.separator + "log";
			 File testdir = new File(temp);
			 if (!testdir.exists() || !testdir.isDirectory()) {
				 testdir.mkdir();
			 }
			 if (!testdir.exists() || !testdir.isDirectory()) {
				 System.out.println("Could not create log directory " + temp);
			 }
			 temp = temp + File.separator + filename;
			 fo = new FileOutputStream(temp, false);
			 out = new PrintStream(fo);
		 } catch(Exception e) {
			 throw e;
		 }
   }

  
    /**
     * Resolves fileName against directoryPath and delegates to the File overload.
     */
    public Element openXML( String directoryPath, String fileName)
            throws Exception {
            File xmlFile = new File(directoryPath, fileName);
            Element root = openXML( directoryPath, xmlFile);
            return root;
    }

    /**
     * Parses without DTD validation, using a ConfigXMLFactory built on directoryPath as the JDOM
     * factory, and returns the document's root element; parse errors propagate as exceptions.
     */
    public Element openXML( String directoryPath, File file )
            throws Exception {

            SAXBuilder builder = new SAXBuilder( false );
            builder.setFactory( new ConfigXMLFactory( directoryPath ) );
            Document document = builder.build( file );
            Element root = document.getRootElement();
            return root;
    }

    /**
     * The path is relative to the working directory, two levels up then tools/maximo/log; an
     * existing file is truncated, and a missing log directory makes the constructor throw.
     */
    public void setOutputFile(String fileName) throws Exception {
        String outputFile = ".." + File.separator + ".." + File.separator + "tools" + File.separator + "maximo" + File.separator + "log" + File.separator + fileName;
        System.out.println("setOutputFile " + outputFile);
        fileOut = new FileOutputStream(outputFile);
    }
    /**
     * Must follow setupLogfile and setOutputFile, since it prints to out on failure and writes to
     * fileOut on success. Both XML files are read from a directory relative to the working
     * directory; a parse failure there is thrown before the try block and so skips the log
     * message.
     */
    public void writeReport() throws Exception {

        String xmlDir = ".." + File.separator + ".." + File.separator + "tools" + File.separator + "maximo" + File.separator + "en";
        System.out.println("writeReport " + xmlDir);

        System.out.println("xmlDir = " + xmlDir);

        Element root = openXML(xmlDir, "services.xml");
        Element rootObjAttr = openXML(xmlDir, "classnames.xml");

        try {
            // The helpers below recognize a sheet only by identity against these three fields, so
            // these must be assigned before any of them is called.
            workbook = new HSSFWorkbook();
            worksheetSrv = workbook.createSheet("Services");
            worksheetObj = workbook.createSheet("Objects");
            worksheetAttr = workbook.createSheet("Attributes");

            cellStyleHeader = workbook.createCellStyle();
            cellStyleLine = workbook.createCellStyle();

            // Borders.
            cellStyleHeader.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            cellStyleHeader.setBorderTop(HSSFCellStyle.BORDER_THIN);
            cellStyleHeader.setBorderLeft(HSSFCellStyle.BORDER_THIN);
            cellStyleHeader.setBorderRight(HSSFCellStyle.BORDER_THIN);
            // Border colors.
            cellStyleHeader.setBottomBorderColor(HSSFColor.GREY_25_PERCENT.index);
            cellStyleHeader.setTopBorderColor(HSSFColor.GREY_25_PERCENT.index);
            cellStyleHeader.setLeftBorderColor(HSSFColor.GREY_25_PERCENT.index);
            cellStyleHeader.setRightBorderColor(HSSFColor.GREY_25_PERCENT.index);

            // Borders.
            cellStyleLine.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            cellStyleLine.setBorderTop(HSSFCellStyle.BORDER_THIN);
            cellStyleLine.setBorderLeft(HSSFCellStyle.BORDER_THIN);
            cellStyleLine.setBorderRight(HSSFCellStyle.BORDER_THIN);
            // Border colors.
            cellStyleLine.setBottomBorderColor(HSSFColor.GREY_25_PERCENT.index);
            cellStyleLine.setTopBorderColor(HSSFColor.GREY_25_PERCENT.index);
            cellStyleLine.setLeftBorderColor(HSSFColor.GREY_25_PERCENT.index);
            cellStyleLine.setRightBorderColor(HSSFColor.GREY_25_PERCENT.index);

            fontHeader = workbook.createFont();
            fontHeader.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);

            fontLine = workbook.createFont();
            fontLine.setBoldweight(HSSFFont.BOLDWEIGHT_NORMAL);

            // Set extension totals.
            setTotal(root, worksheetSrv);
            // Objects and attributes both read their totals from classnames.xml; services read
            // theirs from services.xml.
            setTotal(rootObjAttr, worksheetObj);
            setTotal(rootObjAttr, worksheetAttr);

            // Set product names.
            StringTokenizer st = new StringTokenizer(root.getAttributeValue("products"), ",");
            // Two extra slots: one for custom_no_xml and one left null as the end marker that
            // every loop over productList stops at. For products script,assets the array becomes
            // [script, assets, custom_no_xml, null].
            String [] productList = new String[st.countTokens() + 2];
            int i = 0;
            while (st.hasMoreTokens())
            {
                productList[i] = st.nextToken();
                i++;
            }

            // Add a column for customizations without a product xml.
            productList[i] = "custom_no_xml";

            // With false each sheet gets row 2 with XML names; the true calls below fill row 1
            // with descriptions.
            writeReportProdNames(productList, worksheetSrv, false);
            writeReportProdNames(productList, worksheetObj, false);
            writeReportProdNames(productList, worksheetAttr, false);

            writeReportProdNames(productList, worksheetSrv, true);
            writeReportProdNames(productList, worksheetObj, true);
            writeReportProdNames(productList, worksheetAttr, true);

            // Row 3 must exist before writeReportLine runs, because each entry writes its source
            // into it.
            writeSourceType(productList, worksheetSrv);
            writeSourceType(productList, worksheetObj);
            writeSourceType(productList, worksheetAttr);

            // An entry is kept only if it has a non-empty classname or child elements such as
            // extensions; the row counter starts at 3, so the first kept entry lands on row 4
            // below the Type row, and the counter restarts for every services group element.
            List servicesRoot = root.getChildren("services");
            Iterator it1 = servicesRoot.iterator();

            while (it1.hasNext() )   {
                Element element = (Element) it1.next();
                List services = element.getChildren();
                int iRow = 3;

                Iterator it2 = services.iterator();

                while (it2.hasNext()) {
                    Element service = (Element) it2.next();
                    if ((service.getAttribute("classname") != null && 
                        !service.getAttribute("classname").getValue().equalsIgnoreCase("")) ||
                        service.getChildren().size() != 0) {
                        iRow++;

                        // rowCurrentSrv and cellA0 must be set before writeReportLine, which
                        // writes the entry into them.
                        rowCurrentSrv = worksheetSrv.createRow(iRow);
                        cellA0 = rowCurrentSrv.createCell(0);
                        writeReportLine(service, productList, worksheetSrv);
                    }
                }
            }

            List objectsRoot = rootObjAttr.getChildren("objects");
            Iterator it11 = objectsRoot.iterator();

            while (it11.hasNext() )   {
                Element element = (Element) it11.next();
                List objects = element.getChildren();
                int iRow = 3;

                Iterator it2 = objects.iterator();

                while (it2.hasNext()) {
                    Element object = (Element) it2.next();
                    if ((object.getAttribute("classname") != null && 
                        !object.getAttribute("classname").getValue().equalsIgnoreCase("")) ||
                        object.getChildren().size() != 0) {
                        iRow++;

                        rowCurrentObj = worksheetObj.createRow(iRow);
                        cellA0 = rowCurrentObj.createCell(0);
                        writeReportLine(object, productList, worksheetObj);
                    }
                }
            }

            // Attributes sit one level deeper than services and objects: each group holds object
            // elements whose children are the attribute entries, and all of them share one row
            // counter per group.
            List attributesRoot = rootObjAttr.getChildren("attributes");
            Iterator it12 = attributesRoot.iterator();

            while (it12.hasNext() )   {
                Element element = (Element) it12.next();
                List objects = element.getChildren();
                int iRow = 3;

                Iterator it2 = objects.iterator();

                while (it2.hasNext()) {
                    Element object = (Element) it2.next();
                    List attributes = object.getChildren();
                    Iterator it3 = attributes.iterator();

                    while (it3.hasNext()) {
                        Element attribute = (Element) it3.next();
                        if ((attribute.getAttribute("classname") != null && 
                            !attribute.getAttribute("classname").getValue().equalsIgnoreCase("")) ||
                            attribute.getChildren().size() != 0) {
                            iRow++;

                            rowCurrentAttr = worksheetAttr.createRow(iRow);
                            cellA0 = rowCurrentAttr.createCell(0);
                            writeReportLine(attribute, productList, worksheetAttr);
                        }
                    }
                }
            }

            // Written after all data rows because the percentage uses srvCust, objCust and
            // attrCust, which writeReportLine increments.
            writeReportHeader(root, worksheetSrv);
            writeReportHeader(rootObjAttr, worksheetObj);
            writeReportHeader(rootObjAttr, worksheetAttr);

            // Product index j lives in column j+1, so sizing columns 0 through the null marker's
            // index covers the name column and every product column. With [script, assets,
            // custom_no_xml, null] this sizes columns 0 to 3, the last one in the break branch.
            for(int j = 0; j < productList.length; j++) {
                if (productList[j] == null) {
                    worksheetSrv.autoSizeColumn(j);
                    worksheetObj.autoSizeColumn(j);
                    worksheetAttr.autoSizeColumn(j);
                    break;
                }
                worksheetSrv.autoSizeColumn(j);
                worksheetObj.autoSizeColumn(j);
                worksheetAttr.autoSizeColumn(j);

            }
            // Writes the finished workbook and closes the stream; any exception is reported to
            // both the console and out before being rethrown.
            workbook.write(fileOut);
            fileOut.flush();
            fileOut.close();

        } catch (Exception e) {
            System.out.println("Problem creating classes hash map");
            out.println("Problem creating classes hash map");
            throw e;
        }
    }


    /**
     * Fills row 0 with the Customization % label and, in column 1, the share of custom entries as
     * cust*100/total rounded half-up to four decimals and stored as text. For 3 custom services
     * out of 40 the value is 7.5, written as 7.5000. A moved figure is also derived from the
     * percent attribute minus the moved share and clamped at 0, and the totals are printed to the
     * console.
     */
    private void writeReportHeader(Element root, HSSFSheet worksheet) {

        // Header.
        HSSFRow row1 = worksheet.createRow(0);
        HSSFCell cellA1 = row1.createCell(0);

        cellA1.setCellValue("Customization %");

        // cellStyleHeader is shared, so these settings apply to every cell that uses it on all
        // three sheets.
        cellStyleHeader.setFillForegroundColor(HSSFColor.WHITE.index);
        cellStyleHeader.setFont(fontHeader);
        cellStyleHeader.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
        cellA1.setCellStyle(cellStyleHeader);

        // Total %.
        HSSFCell cellB1 = row1.createCell(1);
        float percentMoved = 0;
        float percentCustom = 0;

        if (worksheet == worksheetSrv)
        {
            // A missing percentsrv attribute makes Float.valueOf throw. The cast below applies to
            // the product, so the division is done in float: a zero totalServices gives Infinity
            // or NaN rather than an ArithmeticException, and new BigDecimal then throws
            // NumberFormatException.
            percentMoved = Float.valueOf(root.getAttributeValue("percentsrv"));
            percentMoved = percentMoved - ((float)(srvMoved * 100)/totalServices);
            percentCustom = (float)(srvCust * 100)/totalServices;

            if (percentMoved < 0)
            {
                percentMoved = 0;
            }

            BigDecimal bd = new BigDecimal(percentMoved);

            System.out.println("----------Total Services      " + totalServices);
            System.out.println("----------Extended Services   " + srvCust);

            bd = new BigDecimal(percentCustom);
            // new BigDecimal(float) keeps the float's exact binary value, so a share of 100/3,
            // stored as 33.333332..., rounds to 33.3333.
            BigDecimal rounded = bd.setScale(4, BigDecimal.ROUND_HALF_UP);
            cellB1.setCellValue(rounded.toString());

        }
        else if (worksheet == worksheetObj)
        {
            percentMoved = Float.valueOf(root.getAttributeValue("percentobj"));
            // Same calculation as the services branch, against the object total and counters.
            percentMoved = percentMoved - ((float)(objMoved * 100)/totalObjects);
            percentCustom = (float)(objCust * 100)/totalObjects;

            if (percentMoved < 0)
            {
                percentMoved = 0;
            }

            BigDecimal bd = new BigDecimal(percentMoved);

            System.out.println("----------Total Objects       " + totalObjects);
            System.out.println("----------Extended Objects    " + objCust);

            bd = new BigDecimal(percentCustom);
            BigDecimal rounded = bd.setScale(4, BigDecimal.ROUND_HALF_UP);
            cellB1.setCellValue(rounded.toString());

        }
        else if (worksheet == worksheetAttr)
        {
            percentMoved = Float.valueOf(root.getAttributeValue("percentattr"));
            // Same calculation again, against the attribute total and counters.
            percentMoved = percentMoved - ((float)(attrMoved * 100)/totalAttributes);
            percentCustom = (float)(attrCust * 100)/totalAttributes;

            if (percentMoved < 0)
            {
                percentMoved = 0;
            }

            BigDecimal bd = new BigDecimal(percentMoved);

            System.out.println("----------Total Attributes    " + totalAttributes);
            System.out.println("----------Extended Attributes " + attrCust);

            bd = new BigDecimal(percentCustom);
            BigDecimal rounded = bd.setScale(4, BigDecimal.ROUND_HALF_UP);

            cellB1.setCellValue(rounded.toString());

        }

        cellB1.setCellStyle(cellStyleHeader);

    }

    /**
     * Reads the total and percent for the given sheet from the root's attributes; Integer.valueOf
     * and Float.valueOf throw on a missing or non-numeric value. A sheet that matches none of the
     * three fields changes nothing.
     */
    private void setTotal(Element root, HSSFSheet worksheet) {
        if (worksheet == worksheetSrv)
        {
            totalServices = Integer.valueOf(root.getAttributeValue("totalsrv")).intValue();
            percentServices = Float.valueOf(root.getAttributeValue("percentsrv")).floatValue();
        }
        else if (worksheet == worksheetObj)
        {
            totalObjects = Integer.valueOf(root.getAttributeValue("totalobj")).intValue();
            percentObjects = Float.valueOf(root.getAttributeValue("percentobj")).floatValue();
        }
        else if (worksheet == worksheetAttr)
        {
            totalAttributes = Integer.valueOf(root.getAttributeValue("totalattr")).intValue();
            percentAttributes = Float.valueOf(root.getAttributeValue("percentattr")).floatValue();
        }

    }
    /**
     * Writes one header row: row 1 with product descriptions when writeDescription is true,
     * otherwise row 2 with XML names, where script is shown as tpae. Column 0 holds the row label
     * and product i goes in column i+1, stopping at the null marker. Each call creates a new
     * grey-filled style cloned from cellStyleHeader, so the six calls in writeReport add six
     * styles to the workbook.
     */
    private void writeReportProdNames(String [] productList, HSSFSheet worksheet, boolean writeDescription) throws Exception {
        int i = 0;
        int rowNum = 0;

        for(i = 0; i < productList.length; i++) {
            if (productList[i] == null) {
                break;
            }
        }
        // Write product line.
        if (writeDescription)
        {
            rowNum = 1;
        }
        else
        {
            rowNum = 2;
        }

        HSSFRow row3 = worksheet.createRow(rowNum);
        HSSFCell cellA2 = row3.createCell(0);

        if (writeDescription)
        {
            cellA2.setCellValue("Product Name");
        }
        else
        {
            cellA2.setCellValue("Product XML");
        }

        HSSFCellStyle cellStyleProduct = workbook.createCellStyle();
        cellStyleProduct.cloneStyleFrom(cellStyleHeader);
        cellStyleProduct.setFont(fontHeader);
        cellStyleProduct.setFillForegroundColor(HSSFColor.GREY_25_PERCENT.index);
        cellStyleProduct.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
        cellA2.setCellStyle(cellStyleProduct);

        for (i = 0; i < productList.length; i++) {
            if (productList[i] == null) {
                break;
            }
            HSSFCell cellBI = row3.createCell(i + 1);

            if (writeDescription)
            {
                cellBI.setCellValue(getProductDescription(productList[i]));
            }
            else
            {
                if (productList[i].equalsIgnoreCase("script"))
                {
                    cellBI.setCellValue("tpae");
                }
                else
                {
                    cellBI.setCellValue(productList[i]);
                }
            }
            cellBI.setCellStyle(cellStyleProduct);

        }

    }

    /**
     * script maps straight to TPAE. Otherwise the method looks for the product's xml file in a
     * product properties directory relative to the working directory, and with no such file the
     * product name itself is returned. When the file exists the text of the last name child under
     * its root wins, and with no name child the result is null.
     */
    private String getProductDescription(String productName) throws Exception
    {
        if (productName.equalsIgnoreCase("script"))
        {
            return "TPAE";
        }

        String productDir = null;
        String prodDesc = null;

        productDir = ".." + File.separator + ".." + File.separator + "applications" + File.separator + "maximo" + File.separator + "properties" + File.separator + "product";

        File prodFile = new File(productDir + File.separator + productName + ".xml");
        if (!prodFile.exists()) {
            return productName;
        }

        Element root = openXML(productDir, productName + ".xml");
        List prodDescList = root.getChildren("name");
        Iterator it1 = prodDescList.iterator();

        while (it1.hasNext() )   {
            Element prodDescElement = (Element) it1.next();
            prodDesc = prodDescElement.getValue();
        }
        return prodDesc;
    }

    /**
     * Creates row 3 on the given sheet with Type in column 0, dat in column 1 and xml from column
     * 2 on. The loop uses product index i directly as the column, starting at 2 and stopping at
     * the null marker, so for [script, assets, custom_no_xml, null] only column 2 gets xml and
     * column 3 waits for writeReportLine to write a source there.
     */
    private void writeSourceType(String [] productList, HSSFSheet worksheet) {

        if (worksheet == worksheetSrv)
        {
            rowSourceSrv = worksheet.createRow(3);
        }
        else if (worksheet == worksheetObj)
        {
            rowSourceObj = worksheet.createRow(3);
        }
        else if (worksheet == worksheetAttr)
        {
            rowSourceAttr = worksheet.createRow(3);
        }

        HSSFCell cellA3 = rowSourceSrv.createCell(0);

        cellA3.setCellValue("Type");

        cellStyleHeader.setFillForegroundColor(HSSFColor.WHITE.index);
        cellStyleHeader.setFont(fontHeader);
        cellStyleHeader.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
        cellA3.setCellStyle(cellStyleHeader);

        HSSFCell cellBIType = null;

        // Column 0 of the sheet's own row 3 is labelled here.
        if (worksheet == worksheetSrv)
        {
            cellBIType = rowSourceSrv.createCell(0);
        }
        else if (worksheet == worksheetObj)
        {
            cellBIType = rowSourceObj.createCell(0);
        }
        else if (worksheet == worksheetAttr)
        {
            cellBIType = rowSourceAttr.createCell(0);
        }

        cellBIType.setCellValue("Type");
        cellBIType.setCellStyle(cellStyleHeader);

        HSSFCell cellBIDat = null;

        if (worksheet == worksheetSrv)
        {
            cellBIDat = rowSourceSrv.createCell(1);
        }
        else if (worksheet == worksheetObj)
        {
            cellBIDat = rowSourceObj.createCell(1);
        }
        else if (worksheet == worksheetAttr)
        {
            cellBIDat = rowSourceAttr.createCell(1);
        }

        cellBIDat.setCellValue("dat");
        cellBIDat.setCellStyle(cellStyleHeader);

        HSSFCell cellBI = null;

        int i = 0;
        for(i = 2; i < productList.length; i++) {
            if (productList[i] == null) {
                break;
            }

            if (worksheet == worksheetSrv)
            {
                cellBI = rowSourceSrv.createCell(i);
            }
            else if (worksheet == worksheetObj)
            {
                cellBI = rowSourceObj.createCell(i);
            }
            else if (worksheet == worksheetAttr)
            {
                cellBI = rowSourceAttr.createCell(i);
            }

            cellBI.setCellValue("xml");
            cellBI.setCellStyle(cellStyleHeader);
        }
    }

    /**
     * Reassigns entries whose product is custom_no_xml when a PLUS marker appears: lowercase plusc
     * and the like in the classname, or uppercase PLUSC and the like in the entry's or its
     * parent's name. The first match in the order below wins and counts as moved; no match counts
     * as custom and returns an empty string. A product containing cust other than custom_no_xml
     * counts as custom, any other product is not counted, and both return an empty string. The
     * product attribute must be present.
     */
    private String getProductName(Element element, HSSFSheet worksheet)
    {
        String productName = "";
        // classname defaults to an empty string so indexOf works when it is absent; name and
        // parentName may be null and are checked before each use.
        String className = element.getAttributeValue("classname", "");
        String name = element.getAttributeValue("name");
        String parentName = element.getParentElement().getAttributeValue("name");

        if (element.getAttributeValue("product").equalsIgnoreCase("custom_no_xml"))
        {
            // Calibration
            if (className.indexOf("plusc") != -1 || (name != null && name.indexOf("PLUSC") != -1) ||
                    (parentName != null && parentName.indexOf("PLUSC") != -1))
            {
                // For example a classname containing plusc, or a parent named with PLUSC, lands in
                // the calibration column and raises the moved count.
                productName = "calibration";
                calcMoved(worksheet);
            } // Aviation
            else if (className.indexOf("plusa") != -1 || (name != null && name.indexOf("PLUSA") != -1) ||
                    (parentName != null && parentName.indexOf("PLUSA") != -1))
            {
                productName = "aviation";
                calcMoved(worksheet);
            } // Government.
            else if (className.indexOf("plusr") != -1 || (name != null && name.indexOf("PLUSR") != -1) ||
                    (parentName != null && parentName.indexOf("PLUSR") != -1))
            {
                productName = "government";
                calcMoved(worksheet);
            } // Oil and Gas.
            else if (className.indexOf("plusg") != -1 || (name != null && name.indexOf("PLUSG") != -1) ||
                    (parentName != null && parentName.indexOf("PLUSG") != -1))
            {
                productName = "oilandgas";
                calcMoved(worksheet);
            } // Primavera.
            else if (className.indexOf("plusv") != -1 || (name != null && name.indexOf("PLUSV") != -1) ||
                    (parentName != null && parentName.indexOf("PLUSV") != -1))
            {
                productName = "primavera";
                calcMoved(worksheet);
            } // Service Provider.
            else if (className.indexOf("plusp") != -1 || (name != null && name.indexOf("PLUSP") != -1) ||
                    (parentName != null && parentName.indexOf("PLUSP") != -1))
            {
                productName = "serviceprovider";
                calcMoved(worksheet);
            } // Transportation.
            else if (className.indexOf("plust") != -1 || (name != null && name.indexOf("PLUST") != -1) ||
                    (parentName != null && parentName.indexOf("PLUST") != -1))
            {
                productName = "transportation";
                calcMoved(worksheet);
            } // Technical Directory.
            else if (className.indexOf("plusd") != -1 || (name != null && name.indexOf("PLUSD") != -1) ||
                    (parentName != null && parentName.indexOf("PLUSD") != -1))
            {
                productName = "tnd";
                calcMoved(worksheet);
            } // Spatial.
            else if (className.indexOf("pluss") != -1 || (name != null && name.indexOf("PLUSS") != -1) ||
                    (parentName != null && parentName.indexOf("PLUSS") != -1))
            {
                productName = "spatial";
                calcMoved(worksheet);
            }
            else
            {
                // No marker: the entry stays in the custom_no_xml column and counts as custom.
                calcCustom(worksheet);
            }

        }
        else if (element.getAttributeValue("product").indexOf("cust") != -1)
        {
            calcCustom(worksheet);
        }

        return productName;
    }

    /**
     * Increments the moved counter of the sheet passed in; any other sheet is ignored.
     */
    private void calcMoved(HSSFSheet worksheet)
    {
        if (worksheet == worksheetSrv)
        {
            srvMoved++;
        }
        else if (worksheet == worksheetObj)
        {
            objMoved++;
        }
        else if (worksheet == worksheetAttr)
        {
            attrMoved++;
        }

    }

    /**
     * Counterpart of calcMoved for the custom counters used in the Customization % cell.
     */
    private void calcCustom(HSSFSheet worksheet)
    {
        if (worksheet == worksheetSrv)
        {
            srvCust++;
        }
        else if (worksheet == worksheetObj)
        {
            objCust++;
        }
        else if (worksheet == worksheetAttr)
        {
            attrCust++;
        }
    }

    /**
     * Writes one entry into the current row: its source into the Type row, its classname into its
     * product column, its name into column 0, then its extension children recursively into the
     * same row. Afterwards a custom entry with no filled product cell to its left gets a class in
     * <product> script note when its name carries a PLUS marker.
     */
    private void writeReportLine(Element element, String [] productList, HSSFSheet worksheet) {

        cellStyleHeader.setFillForegroundColor(HSSFColor.WHITE.index);
        cellStyleHeader.setFont(fontHeader);
        cellStyleHeader.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);

        int i = 0;
        String productName = "";
        String productSource = "xml";
        // Has product been moved for product xml file.
        productName = getProductName(element, worksheet);

        if (productName.equalsIgnoreCase(""))
        {
            productName = element.getAttributeValue("product");
            productSource = element.getAttributeValue("source");
        }
        // getCellNumber returns 0 for a product not in the list, which is the name column.
        i = getCellNumber(productName, productList);

        HSSFCell cellBI = null;

        if (worksheet == worksheetSrv)
        {
            cellBI = rowSourceSrv.createCell(i);
        }
        else if (worksheet == worksheetObj)
        {
            cellBI = rowSourceObj.createCell(i);
        }
        else if (worksheet == worksheetAttr)
        {
            cellBI = rowSourceAttr.createCell(i);
        }

        // Overwrites this column's cell in the shared Type row, so the last entry written decides
        // what the column shows.
        cellBI.setCellValue(productSource);
        cellBI.setCellStyle(cellStyleHeader);

        cellStyleLine.setFillForegroundColor(HSSFColor.WHITE.index);
        cellStyleLine.setFont(fontLine);
        cellStyleLine.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);

        HSSFCell cellAI = null;

        if (worksheet == worksheetSrv)
        {
            cellAI = rowCurrentSrv.createCell(i);
        }
        else if (worksheet == worksheetObj)
        {
            cellAI = rowCurrentObj.createCell(i);
        }
        else if (worksheet == worksheetAttr)
        {
            cellAI = rowCurrentAttr.createCell(i);
        }

        cellAI.setCellValue(element.getAttributeValue("classname"));
        cellAI.setCellStyle(cellStyleLine);

        // Column 0 reads parent - name when the parent has a name; an entry without a name leaves
        // column 0 unchanged, so an unnamed extension keeps its parent's text.
        if (element.getAttributeValue("name") != null)
        {
            if (element.getParentElement().getAttributeValue("name") != null)
            {
                cellA0.setCellValue(element.getParentElement().getAttributeValue("name") + " - " + element.getAttributeValue("name"));
            }
            else
            {
                cellA0.setCellValue(element.getAttributeValue("name"));
            }
        }
        cellA0.setCellStyle(cellStyleLine);

        // Extensions reuse rowCurrent* and cellA0, so each one lands on this same row in its own
        // product column, and a named extension replaces column 0 with the element's name followed
        // by its own.
        List extensions = element.getChildren("extension");
        Iterator it1 = extensions.iterator();

        while (it1.hasNext()) {
            Element extension = (Element) it1.next();
            writeReportLine(extension, productList, worksheet);
        }

        // Has the base class been found when extending.
        boolean baseClassFound = findBaseClassInXLS(element, productName, worksheet, i);

        if (!baseClassFound)
        {
            // Find product and write line to sheet.
            productName = "";
            // This is the name text from column 0, not the Java classname, and only uppercase
            // markers are matched here.
            String className = cellA0.getStringCellValue();

            if (className.indexOf("PLUSC") != -1)
            {
                productName = "calibration";
            }
            else if (className.indexOf("PLUSA") != -1)
            {
                productName = "aviation";
            } // Government.
            else if (className.indexOf("PLUSR") != -1)
            {
                productName = "government";
            } // Oil and Gas.
            else if (className.indexOf("PLUSG") != -1)
            {
                productName = "oilandgas";
            } // Primavera.
            else if (className.indexOf("PLUSV") != -1)
            {
                productName = "primavera";
            } // Service Provider.
            else if (className.indexOf("PLUSP") != -1)
            {
                productName = "serviceprovider";
            } // Transportation.
            else if (className.indexOf("PLUST") != -1)
            {
                productName = "transportation";
            } // Technical Directory.
            else if (className.indexOf("PLUSD") != -1)
            {
                productName = "tnd";
            } // Spatial.
            else if (className.indexOf("PLUSS") != -1)
            {
                productName = "spatial";
            }

            // Writes the note into the marked product's column of the current row, for example
            // class in aviation script for a name containing PLUSA.
            if (productName.length() > 0)
            {
                int j = getCellNumber(productName, productList);

                HSSFCell cellI = null;

                if (worksheet == worksheetSrv)
                {
                    cellI = rowCurrentSrv.createCell(j);
                }
                else if (worksheet == worksheetObj)
                {
                    cellI = rowCurrentObj.createCell(j);
                }
                else if (worksheet == worksheetAttr)
                {
                    cellI = rowCurrentAttr.createCell(j);
                }

                cellI.setCellValue("class in " + productName + " script");
                cellI.setCellStyle(cellStyleLine);
            }

        }

    }

    /**
     * Only custom entries are checked: productName custom_no_xml, or a product attribute
     * containing cust other than custom_no_xml; reassigned entries pass a name such as calibration
     * and, like all other entries, return true. A custom entry counts as found when any cell in
     * columns 1 to cellNumber-1 of the current row exists. For cellNumber 3 it checks columns 1
     * and 2; for 0 or 1 the loop is empty and the result is false.
     */
    private boolean findBaseClassInXLS(Element element, String productName, HSSFSheet worksheet, int cellNumber)
    {
        boolean found = true;

        HSSFRow rowCurrent = null;

        if (worksheet == worksheetSrv)
        {
            rowCurrent = rowCurrentSrv;
        }
        else if (worksheet == worksheetObj)
        {
            rowCurrent = rowCurrentObj;
        }
        else if (worksheet == worksheetAttr)
        {
            rowCurrent = rowCurrentAttr;
        }

        if (productName.equalsIgnoreCase("custom_no_xml") ||
                (!element.getAttributeValue("product").equalsIgnoreCase("custom_no_xml") &&
                element.getAttributeValue("product").indexOf("cust") != -1))
        {
            // Any filled cell before the custom column means the base class is present.
            for (int j = 1; j < cellNumber; j++)
            {
                if (rowCurrent.getCell(j) != null)
                {
                    found = true;
                    return found;
                }
            }
            found = false;
        }
        return found;
    }

    /**
     * Returns the 1-based column of the first product matching case-insensitively, or 0 when none
     * matches or product is null. With [script, assets, custom_no_xml, null], ASSETS gives 2 and
     * custom_no_xml gives 3.
     */
    private int getCellNumber(String product, String [] productList)
    {
        int cellNumber = 0;

        for (int i = 0; i < productList.length; i++) {
            if (productList[i] == null) {
                    break;
            }

            if (productList[i].equalsIgnoreCase(product))
            {
                cellNumber = i + 1;
                break;
            }
        }
        return cellNumber;
    }



    /**
     * Runs the report end to end: log file first, then output file, then writeReport, printing the
     * stack trace and exiting with status 1 on any exception, otherwise exiting with 0.
     * Command-line arguments are not read, so the input directory is always en.
     */
    public static void main(String[] argv) {
        CustomMetaDataClassesReport rm = null;
        String inputDir = null;
        String newMSFileName = null;


        try {
            rm = new CustomMetaDataClassesReport();
            if (inputDir == null || inputDir.length()<= 0) {
                inputDir = "en";
            }
            rm.setInputDir(inputDir);

            newMSFileName = rm.getScriptErrorFileName();
            System.out.println("Log file: " + newMSFileName);
            rm.setupLogfile(newMSFileName);

            GregorianCalendar cal = new GregorianCalendar();
            // Same stamp format as the log name but from a new calendar, so the two names can
            // differ if a second boundary passes between them.
            String newMSOutputFileName = "customizationreport" + cal.get(GregorianCalendar.YEAR) +
                            (cal.get(GregorianCalendar.MONTH) + 1 < 10? "0" + (cal.get(GregorianCalendar.MONTH) + 1) : "" + (cal.get(GregorianCalendar.MONTH) + 1)) +
                            (cal.get(GregorianCalendar.DAY_OF_MONTH) < 10? "0" + cal.get(GregorianCalendar.DAY_OF_MONTH) : "" + cal.get(GregorianCalendar.DAY_OF_MONTH)) +
                            (cal.get(GregorianCalendar.HOUR_OF_DAY) < 10? "0" + cal.get(GregorianCalendar.HOUR_OF_DAY) : "" + cal.get(GregorianCalendar.HOUR_OF_DAY)) +
                            (cal.get(GregorianCalendar.MINUTE) < 10? "0" + cal.get(GregorianCalendar.MINUTE) : "" + cal.get(GregorianCalendar.MINUTE)) +
                            (cal.get(GregorianCalendar.SECOND) < 10? "0" + cal.get(GregorianCalendar.SECOND) : "" + cal.get(GregorianCalendar.SECOND))
                            + ".xls";
            rm.setOutputFile(newMSOutputFileName);

            rm.writeReport();

        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
        System.exit(0);


    }


    public void setInputDir(String dirName) {
        inDir = dirName;
    }
}
