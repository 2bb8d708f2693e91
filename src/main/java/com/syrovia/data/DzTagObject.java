/*
 * Holds an XML document as a tree of tag objects and converts it to and from parsers, streams,
 * files and strings. Each element becomes a DzTagObject, and its attributes become children of
 * kind Attribute, added before any child element. An element turns Container once it gains a child
 * element; otherwise it keeps its text in TagValue. load recurses, each call consuming one element
 * through its end tag, and save writes the tree back, optionally indented.
 */
package com.syrovia.data;

import android.text.TextUtils;
import android.util.Xml;

import com.syrovia.common.SortedArrayList;
import com.syrovia.common.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * 标签内容结构类，可用来保存转换或从文件、流或字符串中载入的XML文件内容。
 */
public class DzTagObject
{
    /**
     * Attribute is an XML attribute stored as a child, Property an element that holds text, and
     * Container an element with child elements.
     */
    public static enum TagKind
    {
        Attribute,
        Property,
        Container,
    }

    /**
     * 标签类型
     */
    public TagKind TagType = TagKind.Property;

    /**
     * 标签名称
     */
    public final String TagName;

    /**
     * 标签内容值
     */
    public String TagValue = null;

    /**
     * 子标签列表
     */
    public SortedArrayList<DzTagObject> Children = null;

    /**
     * 用给定的数据创建一个DzTagObject对象
     */
    public DzTagObject(String name)
    {
        this.TagName = name;
    }

    /**
     * 用给定的数据创建一个DzTagObject对象
     */
    public DzTagObject(String name, String value, TagKind type)
    {
        this.TagName = name;
        this.TagValue = value;
        this.TagType = type;
    }

    /**
     * Uses TagName alone, so tags with the same name hash alike whatever their value or children.
     */
    @Override
    public int hashCode()
    {
        return this.TagName.hashCode();
    }

    /**
     * 将XML内容补载到DzTagObject数据类中。
     */
    public static DzTagObject load(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        // Searches from the parser's current event, so a nested call made while on a start tag
        // begins there; null when the document ends first.
        if (!DzTagObject.nextUntil(parser, XmlPullParser.START_TAG))
            return null;

        DzTagObject result = new DzTagObject(parser.getName());

        // 获取所有的属性
        int nLen = parser.getAttributeCount();
        // Attributes go into Children ahead of any element, which save relies on when writing
        // them.
        if (nLen > 0)
        {
            result.Children = new SortedArrayList<DzTagObject>();
            for (int i = 0; i < nLen; ++i)
            {
                result.Children.add(new DzTagObject(parser.getAttributeName(i), parser.getAttributeValue(i), TagKind.Attribute));
            }
        }

        // After the start tag, skipping ignorable whitespace shows whether the element is empty,
        // holds only text, or has children.
        int nType;
        do
        {
            nType = parser.next();
        } while (nType == XmlPullParser.IGNORABLE_WHITESPACE);
        // 标签的值为空
        if (nType == XmlPullParser.END_TAG)
        {
            // An empty element such as <a/> gets an empty string rather than null.
            result.TagValue = "";
            return result;
        }

        // 处理文本得到标签的值
        if (nType == XmlPullParser.TEXT)
        {
            result.TagValue = parser.getText();
            nType = parser.next();
            // 如果得到的标签值后面是一个标签的结束标记
            if (nType == XmlPullParser.END_TAG)
                return result;
            // 标签的值为空
            result.TagValue = null;
        }

        // Each START_TAG recurses, and the child call returns on its own end tag, which next()
        // then passes. Text between children is dropped, any other event makes the whole load
        // return null, and END_DOCUMENT returns what was read.
        do
        {
            switch (nType)
            {
            case XmlPullParser.START_TAG:
                DzTagObject o = DzTagObject.load(parser);
                if (o == null)
                    return null;
                if (result.Children == null)
                    result.Children = new SortedArrayList<DzTagObject>();
                result.Children.add(o);
                result.TagType = TagKind.Container;
                break;
            default:
                // 同级的标签已经结束
                if (nType == XmlPullParser.END_TAG)
                    return result;
                // XML内容有错误
                if (nType != XmlPullParser.TEXT && nType != XmlPullParser.IGNORABLE_WHITESPACE)
                    return null;
                break;
            case XmlPullParser.END_DOCUMENT:
                return result;
            }

            nType = parser.next();
        } while (true);
    }

    /**
     * 将XML数据流内容补载到DzTagObject数据类中。
     */
    public static DzTagObject load(InputStream inStream) throws XmlPullParserException, IOException
    {
        // The stream is left open for the caller. A missing-file error is logged and gives null,
        // while other IO and parse errors propagate.
        if (inStream == null)
            return null;

        try
        {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inStream, "UTF-8");
            return load(parser);
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 将XML文件内容补载到DzTagObject数据类中。
     */
    public static DzTagObject load(String filePath) throws XmlPullParserException, IOException
    {
        if (TextUtils.isEmpty(filePath))
            return null;

        // Try-with-resources closes the file when parsing ends or fails.
        try (FileInputStream in = new FileInputStream(filePath))
        {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            return load(parser);
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 得到给定字符串的DzTagObject标签对象。
     */
    public static DzTagObject valueOf(String value) throws XmlPullParserException, IOException
    {
        if (TextUtils.isEmpty(value))
            return null;
        // Encodes the string as UTF-8 to match the encoding given to the parser.
        ByteArrayInputStream inStream = new ByteArrayInputStream(value.getBytes("UTF-8"));
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inStream, "UTF-8");
        return load(parser);
    }

    /**
     * 将DzTagObject标签对象保存到XmlSerializer中。
     */
    public boolean save(XmlSerializer serializer, String indent) throws IOException
    {
        // A null indent writes compact XML with no added whitespace; otherwise the indent text
        // goes before the start tag.
        if (indent != null)
            serializer.text(indent);
        serializer.startTag(null, this.TagName);
        if (this.Children != null)
        {
            // 添加属性
            for (DzTagObject o : this.Children)
            {
                // Stops at the first non-attribute child, so only attributes listed ahead of every
                // element are written, which is the order load builds.
                if (o.isAttribute())
                    serializer.attribute(null, o.TagName, StringUtil.safeString(o.TagValue));
                else
                    break;
            }
        }

        // A container writes each non-attribute child one indent level deeper, then indents its
        // closing tag; other kinds write TagValue as text.
        if (this.TagType == TagKind.Container)
        {
            if (indent != null)
                serializer.text(XmlSerializerNewLine);
            String newIndent = (indent == null ? null : indent + XmlSerializerIndent);
            // 添加子标签
            for (DzTagObject o : this.Children)
            {
                if (!o.isAttribute())
                {
                    if (!o.save(serializer, newIndent))
                        return false;
                }
            }
            if (indent != null)
                serializer.text(indent);
        } else
        {
            serializer.text(StringUtil.safeString(this.TagValue));
        }

        serializer.endTag(null, this.TagName);
        if (indent != null)
            serializer.text(XmlSerializerNewLine);
        return true;
    }

    /**
     * 将DzTagObject标签对象保存到XML数据流中。
     */
    public boolean save(OutputStream outStream, String indent) throws IOException
    {
        // The serializer writes into the caller's stream and leaves it open.
        if (outStream == null)
            return false;

        try
        {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(outStream, "UTF-8");
            serializer.startDocument("UTF-8", true);
            if (indent != null)
                serializer.text(XmlSerializerNewLine);
            if (!save(serializer, indent))
                return false;
            serializer.endDocument();
            return true;
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 将DzTagObject标签对象保存到XML文件中。
     */
    public boolean save(String filePath) throws IOException
    {
        if (TextUtils.isEmpty(filePath))
            return false;

        try (FileOutputStream out = new FileOutputStream(filePath))
        {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.text(XmlSerializerNewLine);
            // An empty starting indent turns on indented output with four-space steps and CRLF
            // line breaks.
            if (!save(serializer, ""))
                return false;
            serializer.endDocument();
            return true;
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public String toString()
    {
        try
        {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(outStream, "UTF-8");
            serializer.startDocument("UTF-8", true);

            // A null indent gives one-line output, and any IOException turns into a null result.
            if (!save(serializer, null))
                return null;
            serializer.endDocument();
            return outStream.toString("UTF-8");
        } catch (IOException e)
        {
            return null;
        }
    }

    /**
     * 返回标签对象是否是属性。
     */
    public boolean isAttribute()
    {
        return this.TagType == TagKind.Attribute;
    }

    /**
     * 在给定标签对象的属性和子对象中查找符合名称的值。
     */
    public String getProperty(String name)
    {
        return this.getProperty(name, true);
    }

    /**
     * 在给定标签对象的属性和子对象中查找符合名称的值。
     */
    public String getProperty(String name, boolean bAttribute)
    {
        // Only direct children are searched, in list order, and the first case-insensitive match
        // wins. Containers never match, and attributes match only when bAttribute is true.
        if (this.Children == null)
            return null;
        if (TextUtils.isEmpty(name))
            return null;

        for (DzTagObject o : this.Children)
        {
            switch (o.TagType)
            {
            default:
                continue;
            case Property:
                break;
            case Attribute:
                if (!bAttribute)
                    continue;
                break;
            }

            if (name.equalsIgnoreCase(o.TagName))
                return o.TagValue;
        }

        return null;
    }

    /**
     * 得到给定标签对象的内容值。
     */
    public String getContent()
    {
        // A non-empty Content property or attribute takes priority over the tag's own text.
        String result = getProperty("Content");

        return TextUtils.isEmpty(result) ? this.TagValue : result;
    }

    /**
     * 得到给定标签对象中的所有子对象。
     */
    public SortedArrayList<DzTagObject> safeChildren()
    {
        // The empty list is one static instance shared by every object, so callers must not add to
        // it.
        return this.Children == null ? sEmptyChildren : this.Children;
    }

    /**
     * 在给定标签的子对象中查找符合名称的子对象。
     */
    public DzTagObject getChild(String name)
    {
        // Matches children of any kind, attributes included.
        if (this.Children == null)
            return null;

        if (TextUtils.isEmpty(name))
            return null;

        for (DzTagObject o : this.Children)
        {
            if (name.equalsIgnoreCase(o.TagName))
                return o;
        }

        return null;
    }

    /**
     * 在给定标签的子对象中查找所有符合名称的子对象。
     */
    public SortedArrayList<DzTagObject> getChildren(String name)
    {
        // Always returns a new list, which is empty when nothing matches or the name is empty.
        SortedArrayList<DzTagObject> result = new SortedArrayList<DzTagObject>();

        if (this.Children == null)
            return result;

        if (TextUtils.isEmpty(name))
            return result;

        for (DzTagObject o : this.Children)
        {
            if (name.equalsIgnoreCase(o.TagName))
                result.add(o);
        }

        return result;
    }

    /**
     * 跳转到给定的XML标签位置
     *
     * @param nTagType 标签类型
     * @return 跳转成功，则返回true；否则返回false；
     */
    public static boolean nextUntil(XmlPullParser parser, int nTagType) throws XmlPullParserException, IOException
    {
        // A parser already on the wanted event type is not advanced.
        int nType = parser.getEventType();
        while (nType != nTagType)
        {
            if (nType == XmlPullParser.END_DOCUMENT)
                return false;
            nType = parser.next();
        }

        return true;
    }

    public static final String XmlSerializerNewLine = "\r\n";
    public static final String XmlSerializerIndent = "    ";
    protected static final SortedArrayList<DzTagObject> sEmptyChildren = new SortedArrayList<DzTagObject>();
}
