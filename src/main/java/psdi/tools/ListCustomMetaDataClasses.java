/*
 * Builds an inventory of customized object, attribute and service classes. Product description XML
 * files in a relative properties/product directory are ordered by their declared dependencies, and
 * each product's class and service mappings are merged into maps whose values chain entries as
 * class[source](product) joined by ">". Those maps are reconciled against the maxobject,
 * maxattribute and maxservice tables: entries matching a database class with a dat tag are
 * dropped, and database classes absent from or differing from the chain are tagged [no
 * xml](custom_no_xml), with counts and percentages kept in fields. Results go to .ext and .xml
 * files in an en folder under the classes root, and progress goes to a timestamped log file. Calls
 * must follow main's order: setupLogfile before anything that prints to out, and the clean methods
 * before the writers that print their counts.
 */
package psdi.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import psdi.configure.ConfigXMLFactory;
import psdi.server.VersionXML;

/**
 * This class reads the custom and addon xml(s) in the product directory. It compares
 * it with the classes in maximo. 
 * It creates or updates a classnames.ext file and a classnames.xml file.
 */

public class ListCustomMetaDataClasses extends AddOnListMetaDataClasses {
   // Log file variables
   FileOutputStream fo=null;
   /**
    * Log stream opened by setupLogfile. The hierarchy, clean and write methods print to it, so
    * setupLogfile has to run first; while it is still null, the first print throws a
    * NullPointerException.
    */
   PrintStream out=null;
   
   Properties properties = null;
   
   /**
    * Percentages of customized services, objects and attributes, set by the clean methods as
    * customized count times 100 divided by all rows read, and printed by the write methods; they
    * stay 0 until a clean method has run.
    */
   double custServicesPercent = 0; 
   double custObjectsPercent = 0; 
   double custAttributesPercent = 0; 
   
   /**
    * Counts of rows the clean methods classed as customized, held as doubles and formatted like
    * the percentages in the XML header.
    */
   double custServices = 0; 
   double custObjects = 0; 
   double custAttributes = 0; 
   
   /**
    * Total rows read from maxservice, maxobject and maxattribute, including rows with a null class
    * name that the clean methods skip.
    */
   double totalServices = 0;
   double totalObjects = 0;
   double totalAttributes = 0;
 
   String errorTxt = "";
   int dbType=0;
   
   String inDir = null;
   String propfile=null;
   String propdir=null;
   String outfile=null;
   String outdir=null;
   String user=null;
   String password=null;
   String dbUrl=null;
   String classDir = null;
   
   /**
    * Install-ordered product IDs with "script" at index 0, replaced by
    * getProductHierarchyFromPropertiesProductDir. When no product XML is found, the initial twenty
    * null slots remain, so main processes no products and getProducts yields an empty string.
    */
   String[] productList = new String[20];
   
   /**
    * Method to get the error file name
    * @return String
    * @throws Exception
    */
   @Override
   public String getScriptErrorFileName() throws Exception {
       // Builds listmetadataclass, then a fourteen-digit local timestamp (four-digit year, then
       // two-digit month, day, hour, minute and second), then .log. Calendar.MONTH is zero-based,
       // so month index 2 becomes "03", and single digits are left-padded with 0 so that names
       // sort by time.
       String newFileName=null;
       try {
         GregorianCalendar cal = new GregorianCalendar();
         newFileName = "listmetadataclass"
                 +cal.get(Calendar.YEAR)
                 +(cal.get(Calendar.MONTH)+1<10?"0"+(cal.get(Calendar.MONTH)+1):""+(cal.get(Calendar.MONTH)+1))
                 +(cal.get(Calendar.DATE)<10?"0"+cal.get(Calendar.DATE):""+cal.get(Calendar.DATE))
                 +(cal.get(Calendar.HOUR_OF_DAY)<10?"0"+cal.get(Calendar.HOUR_OF_DAY):""+cal.get(Calendar.HOUR_OF_DAY))
                 +(cal.get(Calendar.MINUTE)<10?"0"+cal.get(Calendar.MINUTE):""+cal.get(Calendar.MINUTE))
                 +(cal.get(Calendar.SECOND)<10?"0"+cal.get(Calendar.SECOND):""+cal.get(Calendar.SECOND))
                 +".log";
     } catch (Exception e) {
         throw e;
     }
     return newFileName;
   }
   
   /**
    * Get the root directory of application (classes directory)
    * @return String
    * @throws Exception
    */
   @Override
   public String getRootDirectory() throws Exception {
     String rootDirName=null;
     try {
       // Looks up the classpath root; when the resource is not found the URL is null and user.dir
       // is used instead.
       URL url = getClass().getResource("/");
       if (url!=null) {
         String path=url.getFile();                              // this should be something like /D:/Workspace/psdi/classes/
         // Only the %20 escape is undone; any other percent escape stays in the path.
         path=path.replaceAll("%20"," ");
         if (path!=null && path.length()>1) {
           // Drops the slash that precedes a drive letter in a Windows file URL path; on Unix this
           // also strips the root slash, which the separator check below puts back.
           rootDirName=path.substring(1);            // now D:/Workspace/psdi/classes/
         }
       }
       if (rootDirName==null) {
         rootDirName=System.getProperty("user.dir");
       }
     } catch (Exception e) {
       throw e;
     }
     // Only slash-style paths are normalized: a path without a drive letter at index 1 gets
     // File.separator in front, and a trailing slash is cut. On Unix, /opt/app/classes/ becomes
     // opt/app/classes/ after the substring, then /opt/app/classes/, and finally /opt/app/classes.
     if (rootDirName.indexOf("/")>-1) {
       if (!rootDirName.startsWith(File.separator) && !(File.separatorChar=='\\' && rootDirName.indexOf(":")==1)) {
         rootDirName=File.separator+rootDirName;
       }
       if (rootDirName.endsWith("/")) {
         rootDirName=rootDirName.substring(0,rootDirName.length()-1);
       }      
     }
     return rootDirName;
   }
   
   /**
    * get the maximo.properties directory
    * @return String
    * @throws Exception
    */
   public String getMaximoPropDirectory() throws Exception {
     String rootDir=null;
     try {
       // Locates propfile on the classpath and returns its parent directory, or null when the
       // resource is not found.
       URL url = getClass().getResource("/"+propfile);
       if (url!=null) {
         rootDir=url.getPath();
         rootDir=rootDir.replaceAll("%20"," ");
       }
       if (rootDir!=null) {
         // Cuts off the file name and the separator before it: for /x/y/name with propfile name,
         // ind is 5 and the result is /x/y. A match at index 0 leaves the path unchanged.
         int ind=rootDir.lastIndexOf(propfile);
         if (ind>0) {
           rootDir=rootDir.substring(0,ind-1);
         }
       }
       return rootDir;
     } catch (Exception e) {
       throw e;
     }
   }
      
   /**
    * setup the log file
    * @param filename
    * @throws Exception
    */
   @Override
   public void setupLogfile(String filename) throws Exception {
     try {
       // The log folder is the log subdirectory of the classes root. mkdir creates only that last
       // level, so if the parent is missing only a message is printed, and the FileOutputStream
       // below then fails.
       String rootDir=getRootDirectory();
       String temp=rootDir+File.separator+"log";
       File testdir=new File(temp);
       if (!testdir.exists() || !testdir.isDirectory()) {
         testdir.mkdir();
       }
       if (!testdir.exists() || !testdir.isDirectory()) {
         System.out.println("Could not create log directory "+temp);
       }
       temp=temp+File.separator+filename;
       // append=false truncates an existing file of the same name; because names only go down to
       // seconds, two runs started in the same second write to one log.
       fo=new FileOutputStream(temp,false);
       out=new PrintStream(fo);
     } catch (Exception e) {
       throw e;
     }
   }
   
  /**
   * Method to get product XML file information and sort products by install order
   * @return
   * @throws Exception
   */
  public String [] getProductHierarchy() throws Exception {
    // get the product list
    String [] productListXml = getProductHierarchyFromPropertiesProductDir();
    // The returned array is the productList field itself, which getProducts reads later.
    return productListXml;
  }

  /**
   * Get product directory and go through products directory to get the XML product information
   * @throws Exception
   */
  public String [] getProductHierarchyFromPropertiesProductDir() throws Exception {
    // Prefix that marks the log lines written by this method as comments.
    String commentFlag = "-- ";
    // Resolved against the working directory, not the classes root, so the tool must be started
    // from a directory two levels below the one that holds applications.
    String productDir=".."+File.separator+".."+File.separator+"applications"+File.separator+"maximo"+File.separator+"properties"+File.separator+"product";
    File f=new File(productDir);
    // When the directory is absent or holds no .xml files, productList is left as it is and
    // returned unchanged.
    if (f.isDirectory()) {
      File[] allFiles=f.listFiles();
      Vector<File> allowedFileV=new Vector<File>();
      if (allFiles!=null) {
        for (int k = 0 ; k< allFiles.length; k++) {
          File productFile = allFiles[k];
          if (productFile != null && productFile.getName().toLowerCase().endsWith(".xml")) {
            allowedFileV.add(productFile);      
          }
        }
      }
      if ( allowedFileV.size()>0 ) {
        File[] files=new File[allowedFileV.size()];
        files=allowedFileV.toArray(files);
        if (files!=null) {
          // Arrays.asList is backed by the array, so sorting l orders files in place by path name;
          // toArray then copies the same order back.
          List<File> l = Arrays.asList(files);
          if ( l != null) {
            Collections.sort(l);
            files = l.toArray(files);                
          }
          // process a_customer.xml first - always
          Vector<File> productVector = new Vector<File>();
          // a_customer.xml is moved to the front, and every other file keeps its sorted position.
          for ( int k = 0 ; k < files.length ; k++ ) {
            File productFile = files[k];
            if ( productFile != null && productFile.getName().equalsIgnoreCase("a_customer.xml")) {   
              productVector.add(0,productFile);
            } else {
              productVector.add(productFile);
            }
          }

          HashMap<String, HashMap<String, Object>> productXmlMap = new HashMap<String, HashMap<String, Object>>();
          List<String> productIdList = new ArrayList<String>(); // list of product ID's from all the product files
          List<String> productDependsList = new ArrayList<String>(); // product depends list separated by comma from all the products
          // Fills productIdList and productDependsList in step, so index i in both lists refers to
          // the same file; the two lists are passed together to computeInstallOrder.
          for (int i=0;i<productVector.size();i++) {
            File xmlFile = productVector.elementAt(i);
            String productFileName=xmlFile.getName().toLowerCase();
            String xmlext = ".xml";
            if (productFileName.endsWith(xmlext)) {
              // The product ID is the lower-cased file name without .xml, so Acme_Ext.XML gives
              // acme_ext; a file named just .xml gives length 0 and is skipped.
              int length = productFileName.length()-xmlext.length();
              if (length > 0) {
                FileInputStream fis = new FileInputStream(xmlFile);
                try {
                  // Any exception from parsing is reported with the file name and rethrown, which
                  // aborts the whole scan; the stream is closed either way.
                  HashMap<String, Object> map = VersionXML.isOKToGo(fis);
                  String productID = productFileName.substring(0,length);
                  productIdList.add(productID);
                  // get depends and normalize by sorting products using comma as separator
                  String dependsXml = (String) map.get("depends");
                  if (dependsXml != null && dependsXml.trim().length()>0) {
                    List<String> dependList = new ArrayList<String>();
                    // Tokens are sorted in String order before lower-casing, so uppercase sorts
                    // ahead of lowercase: depends B,a gives tokens B and a, joined as B,a and
                    // stored as b,a. Tokens are not trimmed, so spaces around commas stay in the
                    // IDs.
                    StringTokenizer st = new StringTokenizer(dependsXml,",");
                    while (st.hasMoreTokens()) {
                      dependList.add(st.nextToken());
                    }
                    Collections.sort(dependList);
                    StringBuffer dependsb = new StringBuffer();
                    for (int k=0;k<dependList.size();k++) {
                      if (k>0) {dependsb.append(",");}
                      dependsb.append(dependList.get(k));
                    }
                    dependsXml = dependsb.toString().toLowerCase();
                    productDependsList.add(dependsXml);
                  }
                  else {
                    // An empty entry keeps the two lists aligned for products that declare no
                    // dependencies.
                    productDependsList.add("");
                  }
                  productXmlMap.put(productID,map);
                } catch (Exception xe) {
                  System.out.println("Error reading product description file "+xmlFile.getName());
                  throw xe;                
                } finally {
                  fis.close();
                }                
              }
            }
          }
          // now compute a install order for the products
          DependencyCheck checker = new DependencyCheck();
          // report on dependencies
          for (int i=0;i<productIdList.size();i++) {
            // Only products with a non-empty dependency string are logged.
            String dependStr = productDependsList.get(i);
            if (dependStr != null && dependStr.trim().length()>0) {
              out.println(commentFlag + "Product \""+productIdList.get(i)+ "\" depends on \""+dependStr+"\"");
            }      
          }
          // compute install order
          List<String> installOrder = checker.computeInstallOrder(productIdList, productDependsList);
          System.out.println("Product install order: "+installOrder);
          out.println(commentFlag + "Product install order: "+installOrder);
          // One extra slot holds "script" at index 0, so main processes it ahead of the computed
          // order.
          productList = new String[installOrder.size()+1];
          productList[0]="script";
          int i=0;
          for (Iterator<String> iterator = installOrder.iterator(); iterator.hasNext();) {
            String prod = iterator.next();
            i=i+1;
            productList[i]=prod;
          }
          // Dependency errors are printed to the console and the log but do not stop the run; the
          // computed order is still returned.
          if (checker.hasErrors()) {
            checker.printErrors(System.out);
            checker.printErrors(out);
          }
        }
      }
    }
    return productList;
  }

  /**
   * Method to get the root directory where class files are located
   * @return
   * @throws Exception
   */
  public String getRootDirName() throws Exception {
    // Same normalization as getRootDirectory, except that an empty resource path also falls back
    // to user.dir and a final classes component is removed.
    String rootDirName = null;

    URL url = getClass().getResource("/");
    if (url != null) {
      String path = url.getFile(); // this should be something like
                                    // /D:/Workspace/psdi/classes/
      path = path.replaceAll("%20", " ");
      if (path != null && path.length() > 1) {
        rootDirName = path.substring(1);          // now D:/Workspace/psdi/classes/
      }
    }
    if (rootDirName == null || rootDirName.length() <= 0) {
      rootDirName = System.getProperty("user.dir");
      rootDirName = rootDirName.replaceAll("%20", " ");
    }
    if (rootDirName.indexOf("/") > -1) {
      if (!rootDirName.startsWith(File.separator) && !(File.separatorChar == '\\' && rootDirName.indexOf(":") == 1)) {
        rootDirName = File.separator + rootDirName;
      }
      if (rootDirName.endsWith("/")) {
        rootDirName = rootDirName.substring(0, rootDirName.length() - 1);
      }
    }
    String separator = "/";
    // Splits on whichever separator the path actually contains, so a Windows path that still uses
    // slashes is split on /.
    if (rootDirName.indexOf(File.separator)>=0) {
        separator = File.separator;
    }
    // check to see if classes directory is included - if so remove it first
    if (rootDirName.endsWith("classes") || rootDirName.endsWith("classes"+separator)) {
      if (rootDirName.endsWith(separator)) {
          rootDirName = rootDirName.substring(0, rootDirName.length() - 1);
      }
      int pos = rootDirName.lastIndexOf(separator);
      rootDirName = rootDirName.substring(0, pos);
    }
    return rootDirName;
  }
  
  /**
   * get JDOM element from XML file
   */
  public Element openXML(String directoryPath, String fileName) throws Exception {
   
    File xmlFile = new File(directoryPath, fileName);
    Element root=openXML(directoryPath, xmlFile);
    return root;
  }
  
  public Element openXML(String directoryPath, File file) throws Exception {   
    // Uses a non-validating JDOM parser whose element factory is a ConfigXMLFactory for the given
    // directory, and returns the root element; parse errors propagate to the caller.
    SAXBuilder builder = new SAXBuilder(false);
    builder.setFactory(new ConfigXMLFactory(directoryPath));
    Document document = builder.build(file);
    Element root=document.getRootElement();
    return root;
  }
  
  /**
   * create a hash map of all extension classes associated with 
   * a particular product
   * source = xml if from xml file
   * source = dat if from dat file
   * @param product
   * @return HashMap<String,java.lang.String>
   * @throws Exception
   */
  public HashMap<String,String> createClassesHashMapXml(String product, String source) throws Exception {
    
    // Reads each <extensions> element of the product XML. Each mboset maps objectname to its
    // class, each field maps objectname;attributename to its class, and source is appended to the
    // class text, so a tag [xml](acme) gives psdi.x.AssetSet[xml](acme).
    String productXml = product+".xml";
    // Same relative product directory as the hierarchy scan, so the working-directory requirement
    // applies here too.
    String prodDir=".."+File.separator+".."+File.separator+"applications"+File.separator+"maximo"+File.separator+"properties"+File.separator+"product";
    Element root=openXML(prodDir, productXml);
    HashMap<String,String> baseClasses=new HashMap<String,String>();
    
    try {
      List extensions = root.getChildren("extensions");
      for (Iterator extensionIt = extensions.iterator(); extensionIt.hasNext();) {
        Element extension = (Element) extensionIt.next();
        
        // for each mboset
        List mbosets = extension.getChildren("mboset");
        for (Iterator mbosetIt = mbosets.iterator(); mbosetIt.hasNext();) {
          Element mboset = (Element) mbosetIt.next();
          String objectName = mboset.getAttributeValue("objectname");
          String className = mboset.getText();
          // A key repeated within one file keeps the last value read.
          baseClasses.put(objectName, className+source);
        }
        // for each field extension
        List fields = extension.getChildren("field");
        for (Iterator fieldIt = fields.iterator(); fieldIt.hasNext();) {
          Element field = (Element) fieldIt.next();
          String objectName = field.getAttributeValue("objectname");
          String attrName = field.getAttributeValue("attributename");
          String className = field.getText();
          // The semicolon joins object and attribute; the writers split on it with getObjectName
          // and getAttributeName, and pass keys to isTable to pick the tables or columns section.
          baseClasses.put(objectName+";"+attrName, className+source);
        }
      }
      return baseClasses;
    }
    catch(Exception e) {
      System.out.println("Problem creating classes hash map");
      out.println("Problem creating classes hash map");
      throw e;
    }
  }
  
  /**
   * create a hash map of all extension services associated with 
   * a particular product
   * source = xml if from xml file
   * source = dat if from dat file
   * @param product
   * @return HashMap<String,java.lang.String>
   * @throws Exception
   */
  public HashMap<String,String> createServicesHashMapXml(String product, String source) throws Exception {
    
    // Same parsing as createClassesHashMapXml but for <service> elements, keyed by servicename.
    String productXml = product+".xml";
    String prodDir=".."+File.separator+".."+File.separator+"applications"+File.separator+"maximo"+File.separator+"properties"+File.separator+"product";
    Element root=openXML(prodDir, productXml);
    HashMap<String,String> baseServices=new HashMap<String,String>();
    
    try {
      List extensions = root.getChildren("extensions");
      for (Iterator extensionIt = extensions.iterator(); extensionIt.hasNext();) {
        Element extension = (Element) extensionIt.next();
        // for each service
        List services = extension.getChildren("service");
        for (Iterator serviceIt = services.iterator(); serviceIt.hasNext();) {
          Element service = (Element) serviceIt.next();
          String serviceName = service.getAttributeValue("servicename");
          String className = service.getText();
          baseServices.put(serviceName, className+source);
        }
      }
      return baseServices;
    }
    catch(Exception e) {
      System.out.println("Problem creating classes hash map");
      out.println("Problem creating classes hash map");
      throw e;
    }
  }
  
  /**
   * create  a HashMap of class extensions multiple products
   * @param listOfClassesHashMaps
   * @return HashMap<String,String>
   * @throws Exception
   */
  public HashMap<String,String> createClassesExtensionHashMap(List<HashMap<String, String>>listOfClassesHashMaps) throws Exception {
    // Merges per-product maps in list order, which main builds in install order: the first product
    // that defines a key sets the base value, and later differing values are appended after >.
    HashMap<String,String> classesExtension=new HashMap<String,String>();
    String objectName="";
    String className="";
    Iterator<Map.Entry<String, String>> it=null;
    try {
      for (HashMap<String,String> map:listOfClassesHashMaps) {
        it=map.entrySet().iterator();
        while (it.hasNext()) {
          Map.Entry<String, String> pairs = it.next();
          objectName=pairs.getKey();
          className=pairs.getValue();
          // check location and extensions
          if (!objectName.equals("")) {
            if (classesExtension.get(objectName)==null) {
              classesExtension.put(objectName,className);
            }
            else {
              // Example: script gives ASSET -> A[dat](script) and acme gives ASSET ->
              // B[xml](acme), so the result is A[dat](script)>B[xml](acme). Equality is tested
              // against the whole chain including tags, so the same class name coming from another
              // product or source is still appended.
              if ( !classesExtension.get(objectName).equals(className) ) {
                classesExtension.put(objectName, classesExtension.get(objectName)+">"+className);
              }
            }
          }
        }
      }
      return classesExtension;
    }
    catch(Exception e) {
      System.out.println("Problem creating classes extensions hash map");
      out.println("Problem creating classes extensions hash map");
      throw e;
    }
  }

  /**
   * create  a HashMap of class services
   * @param listOfServicesHashMaps
   * @return HashMap<String,String>
   * @throws Exception
   */

  public HashMap<String,String> createServicesExtensionHashMap(List<HashMap<String, String>>listOfServicesHashMaps) throws Exception {
    // Services follow the same merge rules as classes.
    return createClassesExtensionHashMap(listOfServicesHashMaps);
  }
  
  /**
   * clean classes extensions hashmap
   * @param classesExt
   * @param con
   * @return HashMap<String,String>
   * @throws Exception
   */
  public HashMap<String,String> cleanClassesExtensionHashMap(HashMap<String,String> classesExt, Connection con) throws Exception {
    // Reconciles the merged map with maxobject and then maxattribute. For each row with a class, a
    // key missing from the map, or whose value starts with [, is set to class[no
    // xml](custom_no_xml). A class found in the chain and followed directly by [ is known: it is
    // kept, or removed when its tag is [dat]. Any other class is appended to the chain with the
    // custom tag. The map is changed in place and also returned.
    Statement s=null;
    Statement s2=null;
    ResultSet rs=null;
    ResultSet rs2=null;
    int index = -2;
    String className="";
    String hashMapClassName = "";
    int objCount = 0;
    int objExtendedCount = 0;
    int clsCount = 0;
    int clsExtendedCount = 0;
    String classSQL="select objectname,classname from maxobject order by objectname asc";
    String classSQL2="select objectname,attributename,classname from maxattribute order by objectname,attributename asc";
    try {
      // Both result sets are open at the same time on two statements; closing the statements in
      // finally also closes their result sets.
      s=con.createStatement();
      s2=con.createStatement();
      rs=s.executeQuery(classSQL);
      rs2 = s2.executeQuery(classSQL2);
      while (rs.next()) {
        // Counted before the null check, so rows without a class are included in the total used
        // for the percentage.
        objCount++;
        String tableName=rs.getString(1);
        className=rs.getString(2);
        index = -2;
        if (className==null) {               // ignore tables with no extension 
          continue;
        }
          
        // tableName (like CI) could be matched as subset of another table (like D200CIADJUST) 
        // compare index exactly
        hashMapClassName = classesExt.get(tableName);
        // A missing key counts as customized, while a value starting with [ is overwritten below
        // without being counted.
        if (hashMapClassName == null) { 
          index = -2;
          objExtendedCount++;
        }
        else {
          if (hashMapClassName.startsWith("[")){     // ignore out of the box tables, they are always extended
            index = -2;                                // custom table has class name only                                            
          } 
          else {
            index = hashMapClassName.indexOf(className);
          }
        }                  
        if (index==-2) {                                       // table not in hashmap
          classesExt.put(tableName,className + "[no xml](custom_no_xml)");// not in hashmap, entire table is custom add it
          continue;
        }
        // Worked case: value psdi.app.AssetSet[dat](script) and database class psdi.app.AssetSet
        // give index 0; the next character is [ and the next five are [dat], so the key is removed
        // as unchanged. With an [xml] tag the key stays. With database class cust.AssetSet, index
        // is -1 and the chain becomes psdi.app.AssetSet[dat](script)>cust.AssetSet[no
        // xml](custom_no_xml).
        if (index != -1) {
          if (hashMapClassName.substring(index + className.length(), index + className.length() + 1).equals("[")) {  //out of the box, remove it from hashmap
            //remove tables with no extension
            if (index != -1) {
              if (hashMapClassName.substring(index + className.length(), index + className.length() + 5).equals("[dat]")) {
                  classesExt.remove(tableName);
              }

            }
            continue;
          }
        }
        // class differs from the known ones, add it to hashmap
        classesExt.put(tableName,classesExt.get(tableName)+">"+className+"[no xml](custom_no_xml)");            // extensions might exist and need to include them
        // Reached when the class is absent from the chain or found only as a prefix, as with
        // psdi.app.Asset inside psdi.app.AssetSet[dat](script), where the next character is S
        // rather than [. Such rows are counted as customized.
        objExtendedCount++;
      }
      // Example: 5 customized out of 200 rows gives 2.5; the 100.00 literal makes the division a
      // double.
      custObjectsPercent = (objExtendedCount*100.00)/objCount;
      totalObjects = objCount;
      custObjects = objExtendedCount;
      className="";
      hashMapClassName = "";
      index = -2;
      // Attribute rows follow the same rules as object rows, with keys of the form
      // object;attribute as built by the XML reader.
      while (rs2.next()) {
        clsCount++;
        String tableName=rs2.getString(1);
        String attributeName=rs2.getString(2);
        className=rs2.getString(3);        
        if (className==null) {                           // ignore columns with no extension 
          continue;
        } 
          
        hashMapClassName = classesExt.get(tableName+";"+attributeName);
        index = -2;
        if (hashMapClassName == null) { 
          index = -2;
          clsExtendedCount++;
        }
        else {
          if (hashMapClassName.startsWith("[")){     // ignore out of the box tables, they are always extended
            index = -2;                                // custom table has class name only                                            
          } 
          else {
            index = hashMapClassName.indexOf(className);
          }
        }                  
        if (index==-2) {                                       // column not in hashmap
          classesExt.put(tableName+";"+attributeName,className + "[no xml](custom_no_xml)");// not in hashmap, column is custom so add it
          continue;
        }
        if (index != -1) {
          if (hashMapClassName.substring(index + className.length(), index + className.length() + 1).equals("[")) {  //out of the box, remove it from hashmap
            //remove columns with no extension
            if (index != -1) {
              if (hashMapClassName.substring(index + className.length(), index + className.length() + 5).equals("[dat]")) {
                  classesExt.remove(tableName+";"+attributeName);
              }

            }
            continue;
          }
        }
        // class differs from the known ones, add it to hashmap
        classesExt.put(tableName+";"+attributeName,classesExt.get(tableName+";"+attributeName)+">"+className+"[no xml](custom_no_xml)");            // extensions might exist and need to include them
        clsExtendedCount++;
      }
      // Same formula as for objects, computed over all maxattribute rows.
      custAttributesPercent = (clsExtendedCount*100.00)/clsCount;
      totalAttributes = clsCount;
      custAttributes = clsExtendedCount;      
      
      return classesExt;
    }
    catch(Exception e) {
      System.out.println("Problem  creating addon classes hash map");
      out.println("Problem  creating addon classes hash map");
      throw e;
    }
    finally {
      // Both statements are closed even when a query fails; the caught exception is printed to the
      // console and the log, then rethrown.
      if (s != null) {
        s.close();
      }
      if (s2 != null) {
          s2.close();
        }    
    }
  }

  
  /**
   * clean services extensions hashmap
   * @param servicesExt
   * @param con
   * @return HashMap<String,String>
   * @throws Exception
   */
  public HashMap<String,String> cleanServicesExtensionHashMap(HashMap<String,String> servicesExt, Connection con) throws Exception {
    // Same reconciliation as the class method, but against maxservice only; it sets
    // custServicesPercent, totalServices and custServices.
    Statement s=null;
    Statement s2=null;
    ResultSet rs=null;
    int index = -2;
    String className="";
    String hashMapClassName = "";
    int srvCount = 0;
    int srvExtendedCount = 0;

    String servicesSQL="select servicename,classname from maxservice order by servicename asc";
    try {
      s=con.createStatement();
      rs=s.executeQuery(servicesSQL);
      while (rs.next()) {
        // Counted before the null check, so services without a class are part of the total.
        srvCount++;
        String serviceName=rs.getString(1);
        className=rs.getString(2);
        index = -2;
        if (className==null) {               // ignore services with no extension 
          continue;
        }
        
          
        // serviceName could be matched as subset of another service (like XML) 
        // compare index exactly
        hashMapClassName = servicesExt.get(serviceName);
        index = -2;
        if (hashMapClassName == null) { 
          index = -2;
          srvExtendedCount++;
        }
        else {
          if (hashMapClassName.startsWith("[")){     // ignore out of the box services, they are always extended
            index = -2;                                // custom service has class name only                                            
          } 
          else {
            index = hashMapClassName.indexOf(className);
          }
        }                  
        if (index==-2) {                                       // service not in hashmap
          servicesExt.put(serviceName,className + "[no xml](custom_no_xml)");// not in hashmap, entire service is custom add it
          continue;
        }
        if (index != -1) {
          if (hashMapClassName.substring(index + className.length(), index + className.length() + 1).equals("[")) {  //out of the box, remove it from hashmap
            //remove services with no extension
            if (index != -1) {
              if (hashMapClassName.substring(index + className.length(), index + className.length() + 5).equals("[dat]")) {
                servicesExt.remove(serviceName);
              }

            }
            continue;
          }
        }
        // class differs from the known ones, add it to hashmap
        servicesExt.put(serviceName,servicesExt.get(serviceName)+">"+className+"[no xml](custom_no_xml)");            // extensions might exist and need to include them
        srvExtendedCount++;
      }
      // For example, 3 customized out of 60 services gives 5.0.
      custServicesPercent = (srvExtendedCount*100.0)/srvCount;
      totalServices = srvCount;
      custServices = srvExtendedCount;
      
      return servicesExt;
    }
    
    catch(Exception e) {
      System.out.println("Problem  creating addon classes hash map");
      out.println("Problem  creating addon classes hash map");
      throw e;
    }
    finally {
      if (s != null) {
        s.close();
      }
      if (s2 != null) {
        s2.close();
      }    
    }
  }

  
  /**
   * Runs the whole pipeline: connect, open the log, order products, collect and merge mappings per
   * product, reconcile them with the database, sort, and write the services and then the classes
   * files. It ends with System.exit(0) on success or System.exit(1) on failure.
   */
  public static void main(String[] argv) 
  {
     ListCustomMetaDataClasses rm=null;
     String inputDir=null;
     Connection con=null;
     String newMSFileName=null;
     try {
        for ( int i=0; i < argv.length; i++) {
          // Each argument is split into its first two characters and the rest; -h prints usage and
          // exits, and any other argument aborts with exit code 1 through the outer catch.
          String paramName = argv[i].substring(0,2);
          String paramValue=argv[i].substring(2);
          if (paramValue==null || paramValue.length()<=0) {
            paramValue = "";
          }
          if (paramName.equalsIgnoreCase("-h") || paramName.equalsIgnoreCase("-help")) {
            System.out.println("Usage : no parameters -h<help>\n");
            System.exit(0);
          } else {
            throw new Exception("Invalid parameter: "+paramName);
          }
        }
        rm=new ListCustomMetaDataClasses();
        // inputDir is not filled from the arguments, so the input directory is set to script.
        if (inputDir==null || inputDir.length()<=0) {
          inputDir="script";
        }
        rm.setInputDir(inputDir);
        try {
          // The connection is opened before the log file, so a connection failure exits with code
          // 1 before any log is created.
          con=rm.getConnection();
        } catch (Exception ee) {
          ee.printStackTrace();
          System.out.println("Error getting connection from the database.");
          System.exit(1);
        }
        newMSFileName=rm.getScriptErrorFileName();
        System.out.println("Log file: "+newMSFileName);
        // setup log file
        rm.setupLogfile(newMSFileName);
        // The log stream must already exist here, because dependency reports are printed to it.
        String [] productList = rm.getProductHierarchy();
        List<HashMap<String, String>> listOfClassesHashMaps = new ArrayList<HashMap<String, String>>();
        List<HashMap<String, String>> listOfServicesHashMaps = new ArrayList<HashMap<String, String>>();
        String product=null;
        for(int i = 0; i< productList.length; i++){
          product=productList[i];
          if ( product == null) break;
          System.out.print("/"+product); 
          HashMap<String,String> classes = new HashMap<String,String>();
          HashMap<String,String> services = new HashMap<String,String>();
          // Each product is first tried with the dat-tagged builders. Only when the class map is
          // empty are both maps rebuilt from the product XML with an xml tag, so the services map
          // is replaced even if it was not empty.
          classes=rm.createClassesHashMap(product, "[dat]("+product+")");
          services=rm.createServicesHashMap(product, "[dat]("+product+")");
          if (classes.size()==0) {                              // nothing found in the database, use xml
            classes=rm.createClassesHashMapXml(product, "[xml]("+product+")");
            services=rm.createServicesHashMapXml(product, "[xml]("+product+")");            
          }
          // Maps are added in productList order, which fixes the base-then-extension order used by
          // the merge.
          listOfClassesHashMaps.add(i, classes);
          listOfServicesHashMaps.add(i, services);
        }
        System.out.println();
        HashMap<String,String> classesExtUnsorted=new HashMap<String,String>();
        HashMap<String,String> classesExt=new HashMap<String,String>();   
        classesExtUnsorted=rm.createClassesExtensionHashMap(listOfClassesHashMaps);
        HashMap<String,String> servicesExtUnsorted=new HashMap<String,String>();
        HashMap<String,String> servicesExt=new HashMap<String,String>();   
        servicesExtUnsorted=rm.createServicesExtensionHashMap(listOfServicesHashMaps);
        // Cleaning must follow merging and come before writing, because the writers print the
        // counts that the clean methods set.
        classesExtUnsorted=rm.cleanClassesExtensionHashMap(classesExtUnsorted,con);
        servicesExtUnsorted = rm.cleanServicesExtensionHashMap(servicesExtUnsorted,con);
        // The sorted maps are the ones written, so their iteration order decides the line order in
        // the output files.
        classesExt=rm.sortHashMap(classesExtUnsorted);
        servicesExt = rm.sortHashMap(servicesExtUnsorted);
        rm.writeServicesExtension(servicesExt);
        rm.writeClassesExtension(classesExt);
        // close connection
        if (con!=null) {
          // Commit and close happen only on success; on failure the catch rolls back, and errors
          // during rollback are ignored.
          con.commit();
          con.close();
        }
    } catch (Exception e) {
      e.printStackTrace();      
      try {
        if (con!=null) {
          con.rollback();
          con.close();
        }
      } catch (Exception e1) {
      }
      System.exit(1);
    }
    System.exit(0);
  }

  public void setInputDir(String dirName) {
    inDir=dirName;
  }

  /**
   * Two spaces per level; level 0 gives an empty string.
   */
  private String spaces(int level){
    String spaces="";
    for (int i=0;i<level;i++) {
      spaces=spaces+"  ";
    }      
    return spaces;
  }

  /**
   * Returns the text before the first [, so psdi.X[dat](script)>cust.Y[xml](acme) gives psdi.X;
   * the value must contain a [, as every tagged value built here does.
   */
  private String getClassName(String value) {
    return value.substring(0,value.indexOf("["));
  }

  /**
   * Joins productList entries with commas up to the first null slot, so script, a_customer, acme
   * followed by null gives script,a_customer,acme.
   */
  private String getProducts() {
    String products="";
    String comma="";
    for(int i = 0; i< productList.length; i++){
      if ( productList[i] != null && productList[i] != ""){
        products=products+comma+productList[i];
        comma=",";
      }else{
        break;
      }        
    }
    return products;
  }

  /**
   * Returns the text between the first [ and the first ], so only the first link of a chain is
   * read: dat, xml or no xml.
   */
  private String getSource(String value) {
    return value.substring(value.indexOf("[")+1,value.indexOf("]"));
  }

  /**
   * Returns the text between the first ( and the first ): the product of the first link, or
   * custom_no_xml for entries tagged as custom.
   */
  private String getProduct(String value) {
    return value.substring(value.indexOf("(")+1,value.indexOf(")"));
  }

  /**
   * Returns the object part of an object;attribute key; the attribute part is everything after the
   * first semicolon.
   */
  private String getObjectName(String key) {
    return key.substring(0,key.indexOf(";"));
  }

  private String getAttributeName(String key) {
    return key.substring(key.indexOf(";")+1,key.length());
  }

  /**
   * Writes each link after the first as a nested <extension>. It takes the text after the first >,
   * writes that link's class, source and product, then recurses on the remainder one level deeper.
   * Example: A[dat](script)>B[xml](acme)>C[no xml](custom_no_xml) gives an extension for B that
   * contains one for C; a value without > writes nothing.
   */
  private void writeExtensions(FileWriter writerXml,String value, int index,int spaces) throws IOException{
    int ind=value.indexOf(">");
    String extValue = "";
    if (ind!=-1) {
      extValue = value.substring(ind+1);
      writerXml.write(spaces(spaces)+"<extension"+" classname="+"\""+getClassName(extValue)+"\""+" source="+"\""+getSource(extValue)+"\""+" product="+"\""+getProduct(extValue)+"\">\r\n");
      writeExtensions(writerXml, extValue, ind+1,spaces+1);
      writerXml.write(spaces(spaces)+"</extension>"+"\r\n");
    }
  }
  
  /**
   * Writes classnames.ext and classnames.xml into the en folder under the classes root,
   * overwriting both; FileWriter fails if that folder does not exist. The map is walked twice:
   * first keys that isTable accepts are written as objects, then the rest as attributes.
   */
  public void writeClassesExtension(HashMap<String,String> classesExt) throws Exception {
    String fnClassNames="classnames.ext";
    String fnClassNamesXml="classnames.xml";
    FileWriter writer=null;
    FileWriter writerXml=null;
    File outputFile=null;
    File outputFileXml=null;
    try {
      String rootDir=getRootDirectory();
      String scriptDir=rootDir+File.separator+"en";
      outputFile = new File(scriptDir, fnClassNames); 
      outputFileXml = new File(scriptDir, fnClassNamesXml); 
      writer = new FileWriter(outputFile);
      writerXml = new FileWriter(outputFileXml);
      System.out.println("Writing extension classes file "+outputFile.getName());
      out.println("Writing extension classes file "+outputFile.getName());
      Iterator<Map.Entry<String, String>> it=null;
      Set<Map.Entry<String, String>> extOnTableSet=classesExt.entrySet();
      it=extOnTableSet.iterator();
      String key=null,value=null;
      // ###.#### prints at most four decimals and no trailing zeros, so 33.333333 gives 33.3333
      // and 200.0 gives 200.
      DecimalFormat df = new DecimalFormat("###.####");
      writerXml.write("<customization"+" products="+"\""+getProducts()+"\""
                                     +" percentobj="+"\""+df.format(custObjectsPercent)+"\""+ " totalobj="+"\""+df.format(totalObjects)+"\""
                                     +" custobj="+"\""+df.format(custObjects)+"\""
                                     +" percentattr="+"\""+df.format(custAttributesPercent)+"\""+ " totalattr="+"\""+df.format(totalAttributes)+"\""
                                     +" custattr="+"\""+df.format(custAttributes)+"\""+">"+"\r\n");
      writer.write("[TABLES]\r\n\r\n");
      writerXml.write(spaces(1)+"<objects>"+"\r\n");
      while (it.hasNext()) {
        Map.Entry<String, String> me = it.next();
        key=me.getKey();
        value=me.getValue();
        if (isTable(key)) {
          // Lines in the .ext file are key;value with the raw chain, for example
          // ASSET;A[dat](script)>B[xml](acme).
          writer.write(key+";"+value+"\r\n");
          writerXml.write(spaces(2)+"<object"+" name="+"\""+key+"\""+" classname="+"\""+getClassName(value)+"\""+" source="+"\""+getSource(value)+"\""+" product="+"\""+getProduct(value)+"\""+">"+"\r\n");
          writeExtensions(writerXml, value, -1,3);
          writerXml.write(spaces(2)+"</object>"+"\r\n");
        }
      }
      writerXml.write(spaces(1)+"</objects>"+"\r\n");
      Set<Map.Entry<String, String>> extOnColSet=classesExt.entrySet();
      it=extOnColSet.iterator();
      writer.write("\r\n[COLUMNS]\r\n\r\n");
      writerXml.write(spaces(1)+"<attributes>"+"\r\n");
      String objectNamePrev="";
      while (it.hasNext()) {
        Map.Entry<String, String> me = it.next();
        key=me.getKey();
        value=me.getValue();
        if (!isTable(key)) {
          writer.write(key+";"+value+"\r\n");
          String objectNameCurr = getObjectName(key);
          // Attributes are grouped under one <object> element for each run of equal object names,
          // compared case-insensitively; an object whose attributes are not adjacent in the map's
          // iteration order is opened again.
          if (!objectNamePrev.equalsIgnoreCase("")) {
            if (!objectNamePrev.equalsIgnoreCase(objectNameCurr)) {
              writerXml.write(spaces(2)+"</object>\r\n");
            }
          }
          if (!objectNamePrev.equalsIgnoreCase(objectNameCurr)) {
            writerXml.write(spaces(2)+"<object"+" name="+"\""+objectNameCurr+"\""+">\r\n");
          }
          writerXml.write(spaces(3)+"<attribute"+" name="+"\""+getAttributeName(key)+"\""+" classname="+"\""+getClassName(value)+"\""+" source="+"\""+getSource(value)+"\""+" product="+"\""+getProduct(value)+"\""+">"+"\r\n");
          writeExtensions(writerXml, value, -1,4);
          writerXml.write(spaces(3)+"</attribute>"+"\r\n");
          objectNamePrev=objectNameCurr;
        }
      }
      // close the last object only if one was opened
      if (!objectNamePrev.equalsIgnoreCase("")) {
        writerXml.write(spaces(2)+"</object>\r\n");
      }
      writerXml.write(spaces(1)+"</attributes>"+"\r\n");
      writerXml.write("</customization>");    
    } catch (Exception e) {
      System.out.println("Problem writing extension classes File "+fnClassNames);
      out.println("Problem writing extension classes File "+fnClassNames);
      throw e;
    } finally {
      if (writer != null){
        writer.close();
      }
      if (writerXml != null){
        writerXml.close();
      }
    }
  }
  
  /**
   * Same layout as the classes writer, but for services.ext and services.xml, written in a single
   * pass since every key is a service; the header takes the counts set by
   * cleanServicesExtensionHashMap.
   */
  public void writeServicesExtension(HashMap<String,String> servicesExt) throws Exception {
    String fnServices="services.ext";
    String fnServicesXml="services.xml";
    FileWriter writer=null;
    File outputFile=null;
    FileWriter writerXml=null;
    File outputFileXml=null;
    try {
      String rootDir=getRootDirectory();
      String scriptDir=rootDir+File.separator+"en";
      outputFile = new File(scriptDir, fnServices); 
      outputFileXml = new File(scriptDir, fnServicesXml); 
      writer = new FileWriter(outputFile);
      writerXml = new FileWriter(outputFileXml);
      System.out.println("Writing extension services file "+outputFile.getName());
      out.println("Writing extension services file "+outputFile.getName());
      Iterator<Map.Entry<String, String>> it=null;
      Set<Map.Entry<String, String>> extOnTableSet=servicesExt.entrySet();
      it=extOnTableSet.iterator();
      String key=null,value=null;
      DecimalFormat df = new DecimalFormat("###.####");
      writerXml.write("<customization"+" products="+"\""+getProducts()+"\""
                                     +" percentsrv="+"\""+df.format(custServicesPercent)+"\""+" totalsrv="+"\""+df.format(totalServices)+"\""
                                     +" custsrv="+"\""+df.format(custServices)+"\""+">"+"\r\n");
      writer.write("[Services]\r\n\r\n");
      writerXml.write(spaces(1)+"<services>"+"\r\n");
      while (it.hasNext()) {
        Map.Entry<String, String> me = it.next();
        key=me.getKey();
        value=me.getValue();
        // Each line is servicename;chain in the same format as the classes file.
        writer.write(key+";"+value+"\r\n");
        writerXml.write(spaces(2)+"<service"+" name="+"\""+key+"\""+" classname="+"\""+getClassName(value)+"\""+" source="+"\""+getSource(value)+"\""+" product="+"\""+getProduct(value)+"\""+">"+"\r\n");
        writeExtensions(writerXml, value, -1,3);
        writerXml.write(spaces(2)+"</service>"+"\r\n");
      }
      writerXml.write(spaces(1)+"</services>\r\n");
      writerXml.write("</customization>");
    } catch (Exception e) {
      System.out.println("Problem writing services classes File "+fnServices);
      out.println("Problem writing extension services File "+fnServices);
      throw e;
    } finally {
      if (writer != null){
        writer.close();
      }
      if (writerXml != null){
        writerXml.close();
      }
    }
  }
}
