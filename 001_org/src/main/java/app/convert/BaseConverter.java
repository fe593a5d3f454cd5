package app.convert;

import com.thoughtworks.xstream.converters.SingleValueConverter;

//
// a Converter between objects of one type and strings: toString and fromString hand on to
// serialize and deserialize, which subclasses write.
public abstract class BaseConverter implements SingleValueConverter {

    private final Class type;

    public BaseConverter(Class type) {
        this.type = type;
    }

    public boolean canConvert(Class c) {
        return type.equals(c);
    }

    public String toString(Object o) {
        return serialize(o);
    }

    public Object fromString(String s) {
        return deserialize(s);
    }

    protected abstract Object deserialize(String s) throws IllegalArgumentException;

    protected abstract String serialize(Object o) throws IllegalArgumentException;
}
