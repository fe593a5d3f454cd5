package app.convert;

//
// switches of the converters
public class Config {

    // when set, ReflectiveConverter resolves java.lang.String on each call instead of caching it
    public static boolean noCache;

}
