package app.convert;

//
// a Converter wrapper that uses reflection to simplify the creation of Converters
// for trivial types.
//
// You can extend BaseConverter if the following methods are not suitable:
//   serialize - transform an object of Class 'type' to a string
//   deserialize - transform a string to an object of Class 'type'
public class ReflectiveConverter extends BaseConverter {

    private Class type;

    static Class cachedStringClass;

    public static boolean enabled;


    public ReflectiveConverter(Class type) {
        super(type);
        this.type = type;
    }

    public ReflectiveConverter(Class type, Class stringType) {
        super(stringType);
        this.type = type;
    }

    protected Object deserialize(String s) throws IllegalArgumentException {
        try {
            Class stringClass = cachedStringClass;
            // resolve java.lang.String, and cache it unless caching is turned off
            if (!Config.noCache) {
                if (stringClass == null) {
                    stringClass = loadClass("java.lang.String");
                    cachedStringClass = stringClass;
                } else {
                    stringClass = cachedStringClass;
                }
            } else {
                stringClass = loadClass("java.lang.String");
            }
            // The target type needs a public constructor taking a single String, and s is passed
            // to it unchanged.
            return type.getConstructor(new Class[] {stringClass}).newInstance(new Object[] {s});
        } catch (Exception ex) {
            // Any reflective failure, including an exception thrown inside that constructor, is
            // reported as IllegalArgumentException naming the input.
            throw new IllegalArgumentException("Could not deserialize " + s + " " + ex);
        }
    }

    protected String serialize(Object o) throws IllegalArgumentException {
        // A null o throws NullPointerException here.
        return o.toString();
    }

    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException ex) {
            // A missing class is rethrown as an unchecked error, so callers need no checked
            // handler.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

}
