package welroren.secsignersigg;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.NotSerializableException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns SecPKI-API requests and responses into bytes and back: Java serialization and the SOAP form, where an
 * object is an element with a "class" attribute and a child element per field (text, Base64 for byte[], "item"
 * children for arrays; null fields left out).
 */
public class SerializationUtil
{
    /** The classes a SecPKI-API request or response is made of; Java serialization reads no others. */
    private static final ObjectInputFilter CLASSES =
        ObjectInputFilter.Config.createFilter("welroren.**;java.lang.*;java.util.*;java.math.*;!*");

    public static byte[] serialize(Object obj) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes))
        {
            out.writeObject(obj);
        }
        return bytes.toByteArray();
    }

    public static Serializable deserialize(byte[] data) throws IOException
    {
        if (null == data)
            throw new EOFException("No serialized object");
        return deserialize(new ByteArrayInputStream(data));
    }

    /**
     * Reads one object; the stream is left open.
     */
    public static Serializable deserialize(InputStream in) throws IOException
    {
        try
        {
            ObjectInputStream objects = new ObjectInputStream(in);
            objects.setObjectInputFilter(CLASSES);
            return (Serializable) objects.readObject();
        }
        catch (ClassNotFoundException e)
        {
            throw new InvalidClassException(e.getMessage(), "class not found");
        }
    }

    /**
     * @return the complete HTTP POST request carrying the object as SOAP request to the URL
     */
    public static byte[] serializeSoap(Object obj, String url) throws IOException
    {
        byte[] xml = envelope("<sendRequest>" + toXml("request", obj) + "</sendRequest>")
            .getBytes(StandardCharsets.UTF_8);
        return TlsConnection.httpRequest("POST", new URL(url), Map.of("SOAPAction", "\"\""),
            "text/xml; charset=utf-8", xml);
    }

    /** @return a SOAP envelope around the body content. */
    public static String envelope(String bodyContent)
    {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
            + bodyContent + "</soapenv:Body></soapenv:Envelope>";
    }

    /** @return the SOAP form of the value as element of the given name. */
    public static String toXml(String name, Object value) throws IOException
    {
        StringBuilder xml = new StringBuilder();
        appendXml(xml, name, value);
        return xml.toString();
    }

    private static void appendXml(StringBuilder xml, String name, Object value) throws IOException
    {
        xml.append('<').append(name);
        if (null == value)
        {
            xml.append(" nil=\"true\"/>");
            return;
        }
        if (value instanceof byte[])
            xml.append('>').append(Base64.getEncoder().encodeToString((byte[]) value));
        else if (value instanceof String || value instanceof Integer || value instanceof Long
            || value instanceof Boolean)
            xml.append('>').append(escape(value.toString()));
        else if (value.getClass().isArray())
        {
            xml.append('>');
            for (int i = 0; i < Array.getLength(value); i++)
                appendXml(xml, "item", Array.get(value, i));
        }
        else
        {
            xml.append(" class=\"").append(value.getClass().getName()).append("\">");
            for (Field f : fields(value.getClass()).values())
            {
                try
                {
                    Object fieldValue = f.get(value);
                    if (null != fieldValue)
                        appendXml(xml, f.getName(), fieldValue);
                }
                catch (IllegalAccessException e)
                {
                    throw new NotSerializableException(f + ": " + e.getMessage());
                }
            }
        }
        xml.append("</").append(name).append('>');
    }

    private static String escape(String s)
    {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Builds an object of the type from its SOAP form; a class attribute may only name the type or a subclass.
     */
    public static Serializable deserialize(Class<?> type, XmlElement element) throws IOException
    {
        return (Serializable) fromXml(type, element);
    }

    private static Object fromXml(Class<?> type, XmlElement el) throws IOException
    {
        if ("true".equals(el.element.getAttribute("nil")))
            return null;
        String className = el.getClassName();
        if (null != className)
        {
            try
            {
                Class<?> named = Class.forName(className, false, SerializationUtil.class.getClassLoader());
                if (!type.isAssignableFrom(named))
                    throw new InvalidClassException(className, "not a " + type.getName());
                type = named;
            }
            catch (ClassNotFoundException e)
            {
                throw new InvalidClassException(className, "class not found");
            }
        }
        String text = el.element.getTextContent();
        try
        {
            if (type == String.class)
                return text;
            if (type == int.class || type == Integer.class)
                return Integer.valueOf(text.trim());
            if (type == long.class || type == Long.class)
                return Long.valueOf(text.trim());
            if (type == boolean.class || type == Boolean.class)
                return Boolean.valueOf(text.trim());
            if (type == byte[].class)
                return Base64.getDecoder().decode(text.trim());
        }
        catch (IllegalArgumentException e)
        {
            throw new StreamCorruptedException("Bad value in <" + el.getLocalName() + ">: " + e.getMessage());
        }
        List<XmlElement> children = el.getChildren();
        if (type.isArray())
        {
            Object array = Array.newInstance(type.getComponentType(), children.size());
            for (int i = 0; i < children.size(); i++)
                Array.set(array, i, fromXml(type.getComponentType(), children.get(i)));
            return array;
        }
        Map<String, Field> fields = fields(type);
        try
        {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object obj = constructor.newInstance();
            for (XmlElement child : children)
            {
                Field f = fields.get(child.getLocalName());
                if (null == f)
                    throw new StreamCorruptedException(type.getName() + " has no field " + child.getLocalName());
                f.set(obj, fromXml(f.getType(), child));
            }
            return obj;
        }
        catch (ReflectiveOperationException | IllegalArgumentException e)
        {
            throw new InvalidClassException(type.getName(), e.toString());
        }
    }

    /** @return the instance fields of the class and its SecSigner/SecPKI superclasses, by name */
    private static Map<String, Field> fields(Class<?> type)
    {
        Map<String, Field> fields = new HashMap<>();
        for (Class<?> c = type; null != c && c.getName().startsWith("welroren."); c = c.getSuperclass())
            for (Field f : c.getDeclaredFields())
                if (0 == (f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) && !f.isSynthetic()
                    && !fields.containsKey(f.getName()))
                {
                    f.setAccessible(true);
                    fields.put(f.getName(), f);
                }
        return fields;
    }
}
