/*
 * Holds the parts of a UPnP protocolInfo string as node attributes, so callers read and set each
 * part by key instead of splitting text again. A string passed to the constructor is split on
 * colons into three parts: the protocol (the first two fields joined again), the MIME type, and
 * the key=value list in the fourth field. getProtocolInfo joins the stored values back into one
 * string. The getters and setters read and write the same attribute keys.
 */
package com.dortenia.mediacenter.core.dlna.service.contentdirectory.object;

import com.dortenia.mediacenter.common.util.StringUtils;
import com.dortenia.mediacenter.core.xml.Node;

/**
 * 这是一个ProtocolInfo中各参数的映射节点
 * 
 * ProtocolInfo是一个资源属性对象，用来描述该资源的属性，它是由冒号分隔的4个参数组成，具体参考UPnP文档
 * 
 * 解析、重组ProtocolInfo字符串会带来负担，因此这里提供一个映射从而方便调用者
 */
public class ProtocolInfoFakeNode extends Node
{

    /**
     * Attribute key for the first two colon fields together, such as "http-get:*", because parsing
     * joins them again with a colon.
     */
    public static final String PROTOCOL = "PROTOCOL";

    public static final String MIME = "mime";

    //Profile Name
    public static final String DLNA_ORG_PN = "DLNA.ORG_PN";

    //Operation
    public static final String DLNA_ORG_OP = "DLNA.ORG_OP";

    //Flags
    public static final String DLNA_ORG_FLAGS = "DLNA.ORG_FLAGS";

    //Conversion Indicator
    public static final String DLNA_ORG_CI = "DLNA.ORG_CI";

    /**
     * Separates the top-level protocolInfo fields. It is also written between the MIME type and
     * the first DLNA parameter when the string is rebuilt.
     */
    public static final String SPLIT_CHAR = ":";

    /**
     * Separates the DLNA key=value pairs inside the fourth field.
     */
    public static final String DLNA_SPLIT_CHAR = ";";

    public static final String EQUAL_CHAR = "=";

    /**
     * <p>Title:构造一个ProtocolInfoFakeNode
     * </p>
     */
    public ProtocolInfoFakeNode()
    {
        // With these defaults getProtocolInfo returns "http-get:*:*:DLNA.ORG_CI=0".
        setAttribute(PROTOCOL, "http-get:*");
        setAttribute(MIME, "*");
        setAttribute(DLNA_ORG_CI, "0");
    }

    /**
     * <p>Title:构造函数，将protocolInfo分解到属性列表中
     * </p>
     * @param protocolInfo ProtocolInfo字符串，用冒号分出4个子串，第4个子串又用分号分割成多个子串
     */
    public ProtocolInfoFakeNode(final String protocolInfo)
    {
        // Unlike the no-argument constructor, no defaults are set first, so any field missing from
        // the string stays unset.
        parseProtocolInfo(protocolInfo);
    }

    /**
     * <p>Title:解析ProtocolInfo字符串
     * </p>
     * @param protocolInfo
     */
    private void parseProtocolInfo(final String protocolInfo)
    {
        //如果参数非法，则直接返回
        if (!StringUtils.hasLength(protocolInfo))
        {
            // Null or empty input leaves the node with no attributes at all.
            return;
        }

        //首先使用冒号分割字符串
        String[] subStringArray = protocolInfo.split(SPLIT_CHAR);

        //既然是冒号分割，长度至少应该>=2
        if (subStringArray.length >= 2)
        {
            // The protocol itself contains a colon, so split pieces 0 and 1 are joined again. For
            // "http-get:*:audio/mpeg:DLNA.ORG_PN=MP3" this stores "http-get:*".
            setAttribute(PROTOCOL, subStringArray[0] + ":" + subStringArray[1]);
        }

        //第3位应该是mime
        if (subStringArray.length >= 3)
        {
            setAttribute(MIME, subStringArray[2]);
        }

        //第4位是一组采用分号的分割字符串，这是可选参数
        if (subStringArray.length >= 4)
        {
            // Every key=value pair is stored under its own key, not only the four DLNA keys.
            // getProtocolInfo writes back only PN, OP, CI and FLAGS.
            String[] keyValueArray = subStringArray[3].split(DLNA_SPLIT_CHAR);
            for (String keyValue : keyValueArray)
            {
                String[] pair = keyValue.split(EQUAL_CHAR);
                // A pair with no "=", or with "=" inside the value, splits into some count other
                // than two and is skipped.
                if (pair.length == 2)
                {
                    setAttribute(pair[0], pair[1]);
                }
            }
        }
    }

    /**
     * <p>Title:获取MimeType
     * </p>
     * @return
     */
    public String getMIME()
    {
        return getAttributeValue(MIME);
    }

    /**
     * <p>Title:获取Protocol字符串
     * </p>
     * @return
     */
    public String getProtocol()
    {
        return getAttributeValue(PROTOCOL);
    }

    /**
     * <p>Title:格式化为ProtocolInfo
     * </p>
     * @return
     */
    public String getProtocolInfo()
    {
        StringBuilder infoBuilder = new StringBuilder();

        //首先是PROTOCOL参数
        infoBuilder.append(getAttributeValue(PROTOCOL));

        //一个冒号
        infoBuilder.append(SPLIT_CHAR);

        //然后是MIME参数
        infoBuilder.append(getAttributeValue(MIME));

        // Tracks whether a DLNA parameter has been written yet. The first one follows the MIME
        // type after a colon; each later one follows a semicolon.
        boolean isAppend = false;
        //一个DLNA参数段
        //Profile
        if (StringUtils.hasLength(getAttributeValue(DLNA_ORG_PN)))
        {
            // Parameters are written in the fixed order PN, OP, CI, FLAGS, whatever order the
            // parsed string used, and only those with a non-empty value.
            infoBuilder.append(SPLIT_CHAR);
            infoBuilder.append(DLNA_ORG_PN + EQUAL_CHAR + getAttributeValue(DLNA_ORG_PN));
            isAppend = true;
        }

        //Operation
        if (StringUtils.hasLength(getAttributeValue(DLNA_ORG_OP)))
        {
            
            if (isAppend)
            {
                infoBuilder.append(DLNA_SPLIT_CHAR);
            }
            else
            {
                infoBuilder.append(SPLIT_CHAR);
            }
            infoBuilder.append(DLNA_ORG_OP + EQUAL_CHAR + getAttributeValue(DLNA_ORG_OP));
            isAppend = true;
        }

        //Conversion Indicator
        if (StringUtils.hasLength(getAttributeValue(DLNA_ORG_CI)))
        {
            if (isAppend)
            {
                infoBuilder.append(DLNA_SPLIT_CHAR);
            }
            else
            {
                infoBuilder.append(SPLIT_CHAR);
            }
            infoBuilder.append(DLNA_ORG_CI + EQUAL_CHAR + getAttributeValue(DLNA_ORG_CI));
            isAppend = true;
        }

        //Flags
        if (StringUtils.hasLength(getAttributeValue(DLNA_ORG_FLAGS)))
        {
            if (isAppend)
            {
                infoBuilder.append(DLNA_SPLIT_CHAR);
            }
            else
            {
                infoBuilder.append(SPLIT_CHAR);
            }
            infoBuilder.append(DLNA_ORG_FLAGS + EQUAL_CHAR + getAttributeValue(DLNA_ORG_FLAGS));
        }

        // When no DLNA values are set, the result has only three fields, for example
        // "*:*:image/jpeg".
        return infoBuilder.toString();
    }

    /**
     * <p>Title:获取资源类型
     * </p>
     * @return
     */
    public String getResourceType()
    {
        return getAttributeValue(DLNA_ORG_PN);
    }

    /**
     * <p>Title:获取后缀名
     * </p>
     * @return
     */
    public String getSuffix()
    {
        // The suffix is taken from the profile name's text before the first hyphen, if there is
        // one. Otherwise it is taken from the MIME subtype.
        String pattern = getAttributeValue(DLNA_ORG_PN);
        String mime;

        //从DLNA_ORG_PN中获取
        if ((pattern != null) && (pattern.indexOf("-") != -1))
        {
            // A profile of "ABC-DEF" gives "abc" after the final lower-casing.
            mime = pattern.substring(0, pattern.indexOf("-"));
        }
        else
        {
            //从MIME中获取
            mime = getAttributeValue(MIME);
            // "image/jpeg" gives "jpeg". A MIME type with no slash is kept whole, because indexOf
            // returns -1 and substring(0) is the full string.
            mime = mime.substring(mime.indexOf("/") + 1);
            if ("*".equals(mime))
            {
                // The wildcard MIME type "*" yields an empty suffix.
                mime = "";
            }
        }

        return mime.toLowerCase();
    }

    /**
     * <p>Title:设置MIME属性
     * </p>
     * @param value
     */
    public void setMIME(String value)
    {
        setAttribute(MIME, value);
    }

    /**
     * <p>Title:设置Protocol属性
     * </p>
     * @param value
     */
    public void setProtocol(String value)
    {
        setAttribute(PROTOCOL, value);
    }

    /**
     * <p>Title:设置资源类型
     * </p>
     * @param value
     */
    public void setResourceType(String value)
    {
        setAttribute(DLNA_ORG_PN, value);
    }

    /**
     * <p>Title:设置后缀名
     * </p>
     * @param value
     */
    public void setSuffix(String value)
    {
        // Writes the upper-cased value into the profile-name key, the same key that
        // setResourceType and getResourceType use.
        setAttribute(DLNA_ORG_PN, value.toUpperCase());
    }

    /**
     * <p>Title:解析并重组一个ProtocolInfo的示例
     * </p>
     * @param args
     */
    public static void main(String[] args)
    {
        // Parsing sets PROTOCOL to "*:*" and MIME to "image/jpeg", with no DLNA parameters, so the
        // printed result equals the input.
        ProtocolInfoFakeNode info = new ProtocolInfoFakeNode("*:*:image/jpeg");
        System.out.println(info.getProtocolInfo());
    }
}
