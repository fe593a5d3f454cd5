/*
 * Holds four optional text values of a gem, filled either from a GemDataContext through
 * GemsDataKeys or from a saved XML element. getState writes them back as attributes of one
 * element. Absent values stay null, and getState leaves their attributes out. The authors, email
 * and homepage getters show a localized not-available text for a null value, while getSummary
 * returns null as it is.
 */
package org.jetbrains.plugins.ruby.gem;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;

/**
 * The parts of a gem specification shown to the user: authors, email, homepage and summary.
 */
public class GemAdditionalInfo {
  @NonNls private static final String ADDITIONAL_INFO_TAG = "additional_info";
  @NonNls private static final String AUTHORS_ATTRIBUTE = "authors";
  @NonNls private static final String EMAIL_ATTRIBUTE = "email";
  @NonNls private static final String HOMEPAGE_ATTRIBUTE = "homepage";
  @NonNls private static final String SUMMARY_ATTRIBUTE = "summary";

  private final String myAuthors;
  private final String myEmail;
  private final String myHomepage;
  private final String mySummary;

  /**
   * Private: instances come only from the two create methods.
   */
  private GemAdditionalInfo(String authors, String email, String homepage, String summary) {
    myAuthors = authors;
    myEmail = email;
    myHomepage = homepage;
    mySummary = summary;
  }

  @NotNull
  public static GemAdditionalInfo create(@NotNull GemDataContext context) {
    return new GemAdditionalInfo(GemsDataKeys.AUTHORS.getData(context), GemsDataKeys.EMAIL.getData(context),
                                 GemsDataKeys.HOMEPAGE.getData(context), GemsDataKeys.SUMMARY.getData(context));
  }

  @NotNull
  public static GemAdditionalInfo create(@Nullable Element element) {
    // A null element gives an instance with all values null, whose getState is null again; a
    // missing attribute likewise gives a null value.
    return element == null ? new GemAdditionalInfo(null, null, null, null)
                           : new GemAdditionalInfo(element.getAttributeValue(AUTHORS_ATTRIBUTE), element.getAttributeValue(EMAIL_ATTRIBUTE),
                                                   element.getAttributeValue(HOMEPAGE_ATTRIBUTE), element.getAttributeValue(SUMMARY_ATTRIBUTE));
  }

  /**
   * Null when there is nothing to keep.
   */
  @Nullable
  public Element getState() {
    if (myAuthors == null && myEmail == null && myHomepage == null && mySummary == null) {
      return null;
    }
    final Element element = new Element(ADDITIONAL_INFO_TAG);
    setAttribute(element, AUTHORS_ATTRIBUTE, myAuthors);
    setAttribute(element, EMAIL_ATTRIBUTE, myEmail);
    setAttribute(element, HOMEPAGE_ATTRIBUTE, myHomepage);
    setAttribute(element, SUMMARY_ATTRIBUTE, mySummary);
    return element;
  }

  /**
   * A null value adds no attribute, so create(Element) reads it back as null and the round trip
   * keeps it absent.
   */
  private static void setAttribute(Element element, String name, @Nullable String value) {
    if (value != null) {
      element.setAttribute(name, value);
    }
  }

  /**
   * The fallback text is looked up from the bundle on each call.
   */
  private static String orNotAvailable(@Nullable String value) {
    return value != null ? value : RBundle.message("gems.ui.common.not.available");
  }

  public String getAuthors() {
    return orNotAvailable(myAuthors);
  }

  public String getEmail() {
    return orNotAvailable(myEmail);
  }

  public String getHomepage() {
    return orNotAvailable(myHomepage);
  }

  @Nullable
  public String getSummary() {
    return mySummary;
  }
}
