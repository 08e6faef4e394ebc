/*
 * Reads a JNLP XML file and turns it into launch settings on the App. It builds a classpath of jar
 * paths under the ICS directory, collects -D arguments from property elements and takes the main
 * class from application-desc. Jars that are listed but missing on disk are fetched from the
 * codebase through DownloadAction, and every jar name is recorded in app.jarFiles so a later
 * validation pass can check them. On success it marks ICS as available and lets the launch button
 * follow the app's readiness. Parse or I/O failures are only printed, and then classPath,
 * javaArgs, mainClass and icsOK are not assigned by this call.
 */
package com.valdaren.launcher.swinglauncher.actions;

import com.valdaren.launcher.swinglauncher.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ParseServerJNLP implements IAppAction
{
    private File jnlpFile;
    
    public ParseServerJNLP(File jnlpFile)
    {
        this.jnlpFile = jnlpFile;
    }
    
    @Override
    public void processAction(App app)
    {
        try
        {            
            List<String> args = new ArrayList<String>();
            
            // We have to quote windows directories
            StringBuilder sb = new StringBuilder();
            
            // The opening quote here and the closing one after the loop wrap the whole classpath.
            // For jars a.jar and b.jar on Windows the result is a quote, DIR/a.jar, separator,
            // DIR/b.jar, separator, quote, with the trailing separator kept inside the quotes.
            if("WIN".equals(app.detectedOS))
            {
                sb.append("\"");
            }           
            
	    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
	    // Do not resolve external entities or DTDs
	    dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	    dbFactory.setExpandEntityReferences(false);
	    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
	    FileInputStream instream = new FileInputStream(jnlpFile);
	    Document doc = dBuilder.parse(instream);
	    doc.getDocumentElement().normalize();
	    
	    // Only the first resources element is read, and only its direct children are scanned, so
	    // elements nested deeper are not seen.
	    NodeList resources = doc.getElementsByTagName("resources").item(0).getChildNodes();
	 
	    // Child nodes include whitespace text and comments as well as elements, which is why both
	    // branches check for ELEMENT_NODE.
	    for (int i = 0; i < resources.getLength(); i++) 
	    {
		Node child = resources.item(i);
		
                // Create a string for our classpath
                if (child.getNodeType() == Node.ELEMENT_NODE && "jar".equals(child.getNodeName())) 
                {
                    System.out.println("\nCurrent Element :" + child.getNodeName());
                    Element eElement = (Element) child;
                    String href = eElement.getAttribute("href");
                    System.out.println("href : " + href);
                    
                    // We add the downloaded jar files to the java classpath.
                    sb.append(App.DEFAULT_ICS_DIR + File.separator + href + File.pathSeparator);
                    
                    // add the jar file to the ICS.jarfiles ArrayList
                    if( ! app.jarFiles.contains(href))
                    {
                        app.jarFiles.add(href);
                    }
                    
                    // A download happens only when the jar is absent from disk. A jar that is
                    // present but corrupt is left for ValidateICSJars to catch.
                    if( ! (new File(App.DEFAULT_ICS_DIR + File.separator + href)).exists())
                    {
                        // Download the file
                        URL fileToDownload = new URL(app.ICS_CODEBASE + "/" + href);
                        IAppAction action = new DownloadAction(fileToDownload, new File(App.DEFAULT_ICS_DIR));
                        // call download action
                        action.processAction(app);
                    }
                    
                    

                }
                 else if (child.getNodeType() == Node.ELEMENT_NODE && "property".equals(child.getNodeName())) 
                {
                    Element eElement = (Element) child;
                    String prop_name = eElement.getAttribute("name");
                    String value = eElement.getAttribute("value");
                    // Property values containing '@' are dropped. Other values become a JVM
                    // argument, so name x with value 1 gives "-Dx=1".
                    if (!value.contains("@"))
                    {
                        args.add("-D" + prop_name + "=" + value);
                    }
                }
            }
            
            // We have to quote windows directories
            if("WIN".equals(app.detectedOS))
            {
                sb.append("\"");
            }       
            
            // Set the javaArgs and classPath variables
            app.classPath = sb.toString();
            
            app.javaArgs = args.toArray(new String[args.size()]);
            
            // The main class comes from the first application-desc element.
            Element appDesc = (Element) doc.getElementsByTagName("application-desc").item(0);
            app.mainClass = appDesc.getAttribute("main-class");
            
            // Mark ICS as downloaded. Enable launch buton
            app.icsOK = true;
            // icsOK alone does not enable the button, because the button follows the result of
            // checkReadyToLaunch.
            app.launchICSButton.setEnabled(app.checkReadyToLaunch());
        }
        catch (FileNotFoundException e1)
        {
            e1.printStackTrace();
        }
        catch (ParserConfigurationException e)
        {
            e.printStackTrace();
        }
        catch (SAXException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }    	
    }
}
