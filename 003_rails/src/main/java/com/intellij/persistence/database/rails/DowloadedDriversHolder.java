/*
 * Records, per JDBC driver class name, the URLs of the files downloaded for that driver, and
 * persists them application-wide as XML. setDownloaded stores the URLs sorted, and isDownloaded
 * checks that every recorded file still resolves. getState and loadState convert the map to and
 * from a "drivers" element that holds one "driver" per class, each with nested "file" url entries.
 */
package com.intellij.persistence.database.rails;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.util.ArrayUtil;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jdom.Element;

@State(
  name = "RailsDataSourcesUpdater",
  storages = {@Storage(id = "RailsDataSourcesUpdater", file = "$APP_CONFIG$/other.xml")}
)
public class DowloadedDriversHolder implements PersistentStateComponent<Element> {
  // TreeMap keeps the keys ordered, so getState writes driver entries sorted by class name.
  private Map<String, Collection<String>> myDownloadedMap = new TreeMap<String, Collection<String>>();

  // Returns true only if the name has an entry and each stored URL resolves to a valid
  // VirtualFile. An entry with an empty list counts as downloaded, because the loop has nothing to
  // reject.
  public boolean isDownloaded(String name) {
    Collection<String> driverFiles = myDownloadedMap.get(name);
    if (driverFiles == null) return false;
    for (String f : driverFiles) {
      VirtualFile file = VirtualFileManager.getInstance().findFileByUrl(f);
      if (file == null || !file.isValid()) return false;
    }
    return true;
  }

  public void setDownloaded(String name, VirtualFile[] files) {
    List<String> strings = ContainerUtil.map(files, new Function<VirtualFile, String>() {
      public String fun(VirtualFile virtualFile) {
        return virtualFile.getUrl();
      }
    });
    // Sorting gives a stable order in the saved XML, whatever order the files were given in.
    Collections.sort(strings);
    myDownloadedMap.put(name, strings);
  }

  public String[] getDownloaded(String name) {
    return ArrayUtil.toStringArray(myDownloadedMap.get(name));
  }

  public static DowloadedDriversHolder getInstance() {
    return ServiceManager.getService(DowloadedDriversHolder.class);
  }

  public Element getState() {
    Element element = new Element("drivers");
    for(Map.Entry<String, Collection<String>> e:myDownloadedMap.entrySet()) {
      Element drv = new Element("driver");
      drv.setAttribute("class",e.getKey());
      for(String url:e.getValue()) {
        Element file = new Element("file");
        file.setAttribute("url",url);
        drv.addContent(file);
      }
      element.addContent(drv);
    }

    return element;
  }

  @SuppressWarnings("unchecked")
  public void loadState(Element element) {
    // Clearing first means drivers absent from the loaded element are forgotten rather than merged
    // with earlier state. URLs keep the order they have in the XML.
    myDownloadedMap.clear();
    for (Object o : element.getChildren("driver")) {
      Element drv = (Element)o;
      String clazz = drv.getAttributeValue("class");
      List<String> files = new ArrayList<String>();

      for (Object o1 : drv.getChildren("file")) {
        Element file = (Element)o1;
        files.add(file.getAttributeValue("url"));
      }
      myDownloadedMap.put(clazz,files);
    }
  }
}
