// Stand-in for the IDE host platform: where a library file is downloaded from and the name it is saved under.
package com.intellij.facet.ui.libraries;

public class LibraryDownloadInfo {
  private final String myDownloadingUrl;
  private final String myPresentableUrl;
  private final String myFileNamePrefix;
  private final String myFileNameSuffix;

  public LibraryDownloadInfo(String downloadingUrl, String presentableUrl, String fileNamePrefix, String fileNameSuffix) {
    myDownloadingUrl = downloadingUrl;
    myPresentableUrl = presentableUrl;
    myFileNamePrefix = fileNamePrefix;
    myFileNameSuffix = fileNameSuffix;
  }

  public String getDownloadingUrl() {
    return myDownloadingUrl;
  }

  public String getPresentableUrl() {
    return myPresentableUrl;
  }

  public String getFileNamePrefix() {
    return myFileNamePrefix;
  }

  public String getFileNameSuffix() {
    return myFileNameSuffix;
  }
}
