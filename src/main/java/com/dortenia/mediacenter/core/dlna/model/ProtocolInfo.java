/*
 * Parses and rebuilds a protocol-info string of four colon-separated fields. The string
 * constructor splits it into protocol, network and content format, and turns the fourth field's
 * semicolon-separated name=value pairs into an attribute list. The DLNA getters look values up by
 * name in that list. The flag getters read single bits from the first eight hex digits of the
 * DLNA.ORG_FLAGS value through getOrgFlagByIndex. toString writes the three fields back and
 * rebuilds the fourth field from the attribute list, not from the stored fourthField text.
 */
package com.dortenia.mediacenter.core.dlna.model;

import com.dortenia.mediacenter.common.util.ObjectUtils;
import com.dortenia.mediacenter.common.util.StringUtils;
import com.dortenia.mediacenter.core.xml.Attribute;
import com.dortenia.mediacenter.core.xml.AttributeList;

import java.util.Iterator;

/**
 * DEFINES PROTOCOL FORMAT TO FOUR FIELDS SEPERATED BY ':' <protocol>:<net>:<contentFormat>:<fourth
 * field> FOR THE FOURTH FIELD, IT COULD BE DIFFERENT FORMAT, SUCH AS * FOR HTTP-GET OR 'attr1=val1;
 * attr2=val2; etc' FOR DLNA FOURTH FIELD HAS FOLLOWING FORMAT: DLNA.ORG_PN=blah;DLNA.ORG_OP=blah;
 * DLNA.ORG_FLAGS=bloh
 */
/**
 * <p>
 * 该类主要提供对资源列表中的ProtocolInfo 信息的解析与相关操作
 * </p>
 */
public class ProtocolInfo {
    // split char for string array.
    public static final String SPLIT_CHAR = ":";

    // special split char for DLNA format
    public static final String DLNA_SPLIT_CHAR = ";";

    public static final String EQUAL_CHAR = "=";

    public static final String DLNA_ORG_CI = "DLNA.ORG_CI";

    public static final String DLNA_ORG_FLAGS = "DLNA.ORG_FLAGS";

    public static final String DLNA_ORG_OP = "DLNA.ORG_OP";

    public static final String DLNA_ORG_PN = "DLNA.ORG_PN";

    public static final String DLNA_ORG_PS = "DLNA.ORG_PS";

    // the protocol element
    private String protocol;

    // the network element
    private String network;

    // the content format element
    private String contentFormat;

    // the fourth element
    private String fourthField;

    /**
     * Name/value pairs taken from the fourth field; the DLNA getters and toString read this list,
     * and the stored fourthField text is not updated when the list changes.
     */
    private AttributeList additionInfo;

    /**
     * Fluent builder: each setter forwards one flag to the wrapped DlnaOrgFlags and returns this,
     * so calls can be chained before build.
     */
    public static class DlnaOrgFlagsBuilder {
        private DlnaOrgFlags flags;

        public DlnaOrgFlagsBuilder() {
            flags = new DlnaOrgFlags();
        }

        public String build() {
            // Appends twenty-four '0' characters to the flags text; the result has the
            // 32-character length that getOrgFlagByIndex and getParsedDlnaOrgFlags require only
            // when that text is eight characters long.
            return flags.toString() + "000000000000000000000000";
        }

        public DlnaOrgFlagsBuilder setDlnaVerFlag(boolean enable) {
            flags.setDlnaVerFlag(enable);
            return this;
        }

        public DlnaOrgFlagsBuilder setHttpStalling(boolean enable) {
            flags.setHttpStalling(enable);
            return this;
        }

        public DlnaOrgFlagsBuilder setLopBytes(boolean enable) {
            flags.setLopBytes(enable);
            return this;
        }

        public DlnaOrgFlagsBuilder setLopNpt(boolean enable) {
            flags.setLopNpt(enable);
            return this;
        }

        public DlnaOrgFlagsBuilder setPlayContainer(boolean enable) {
            flags.setPlayContainer(enable);
            return this;
        }

        public DlnaOrgFlagsBuilder setRtpPause(boolean enable) {
            flags.setRtpPause(enable);
            return this;
        }

        public DlnaOrgFlagsBuilder setS0Increasing(boolean enable) {
            flags.setS0Increasing(enable);
            return this;
        }

        public DlnaOrgFlagsBuilder setSnIncreasing(boolean enable) {
            flags.setSnIncreasing(enable);
            return this;
        }

        public DlnaOrgFlagsBuilder setSpFlag(boolean enable) {
            flags.setSpFlag(enable);
            return this;
        }

        public DlnaOrgFlagsBuilder setTmb(boolean enable) {
            flags.setTmb(enable);
            return this;
        }

        public DlnaOrgFlagsBuilder setTmi(boolean enable) {
            flags.setTmi(enable);
            return this;
        }

        public DlnaOrgFlagsBuilder setTms(boolean enable) {
            flags.setTms(enable);
            return this;
        }
    }

    /**
     * Default constructor;
     */
    public ProtocolInfo() {
        additionInfo = new AttributeList();
    }

    /**
     * constructor for build
     * 
     * @param protocolInfo
     *            the protocol info string
     */
    public ProtocolInfo(String protocolInfo) {
        additionInfo = new AttributeList();
        // A null, empty or malformed string leaves protocol, network and content format null, so
        // toString then returns null.
        parse(protocolInfo);
    }

    /**
     * parse the protocol format
     * 
     * @param protocolInfo
     */
    private void parse(String protocolInfo) {
        if (!StringUtils.hasLength(protocolInfo)) {
            return;
        }

        // String.split drops trailing empty strings, so "http-get:*:video/mp4:" yields three parts
        // and is rejected below; parts after the fourth are ignored.
        String[] params = protocolInfo.split(SPLIT_CHAR);
        // the length for 4 fields seperated by ':'
        if (params.length < 4) {
            return;
        }

        protocol = params[0];
        network = params[1];
        contentFormat = params[2];
        // Example: "http-get:*:video/mp4:DLNA.ORG_OP=01" sets protocol "http-get", network "*",
        // content format "video/mp4" and fourth field "DLNA.ORG_OP=01".
        fourthField = params[3];

        // parse the fourth field
        if (!StringUtils.hasLength(fourthField)) {
            return;
        }

        // Example: "DLNA.ORG_PN=X;DLNA.ORG_OP=01" becomes two attributes. Entries without exactly
        // one '=' are skipped: "*" splits into one part, and so does "A=", because the trailing
        // empty value is dropped.
        String[] fourthFieldArr = fourthField.split(DLNA_SPLIT_CHAR);

        for (String fourthFieldValue : fourthFieldArr) {
            if (StringUtils.hasLength(fourthFieldValue)) {
                String[] attrs = fourthFieldValue.split(EQUAL_CHAR);
                if (attrs.length == 2) {
                    addAdditionInfo(attrs[0], attrs[1]);
                }
            }
        }
    }

    public void addAdditionInfo(String name, String value) {
        additionInfo.add(new Attribute(name, value));
    }

    public void clearAdditionInfo() {
        additionInfo.clear();
    }

    /**
     * Returns the value of the first attribute whose name matches exactly, in list order, or null
     * when none does; the DLNA getters below all go through this lookup.
     */
    public String getAddtionValueByName(String name) {
        for (Attribute attribute : additionInfo) {
            if (attribute.getName().equals(name)) {
                return attribute.getValue();
            }
        }
        return null;
    }

    public boolean getBackgroundFlag() {
        // Reads bit 22 of the flags. A missing or malformed flags value gives -1, which the getter
        // reports as false; the other flag getters handle it the same way.
        int bgFlag = getOrgFlagByIndex(22);
        return bgFlag == 1;
    }

    /**
     * <p>
     * 该方法返回contentFormat 该资源信息格式。
     * 
     * @return contentFormat 该资源信息格式
     * 
     */
    public String getContentFormat() {
        return contentFormat;
    }

    /**
     * return the DlnaOrgCi value.
     * 
     * @return DlnaOrgCi value
     */
    public String getDlnaOrgCi() {
        return getAddtionValueByName(DLNA_ORG_CI);
    }

    /**
     * return the DlnaOrgFlags string.
     * 
     * @return the DlnaOrgFlags string
     */
    public String getDlnaOrgFlags() {
        return getAddtionValueByName(DLNA_ORG_FLAGS);
    }

    /**
     * return the playing op.
     * 
     * @return the op
     */
    public String getDlnaOrgOp() {
        return getAddtionValueByName(DLNA_ORG_OP);
    }

    /**
     * return the profile name.
     * 
     * @return the profile name field
     */
    public String getDlnaOrgPn() {
        return getAddtionValueByName(DLNA_ORG_PN);
    }
    
    /**
     * return the DlnaOrgPs value.
     * 
     * @return DlnaOrgPs value
     */
    public String getDlnaOrgPs() {
        return getAddtionValueByName(DLNA_ORG_PS);
    }

    public boolean getDlnaVersionFlag() {
        int dlnaFlag = getOrgFlagByIndex(20);
        return dlnaFlag == 1;
    }

    /**
     * <p>
     * 该方法主要提供判断该资源是否支持Fop Bytes 操作,返回相关Fop Bytes 字节是否支持的结果.
     * 
     * @return fopBytes Fop Bytes 字节是否支持的结果
     * 
     */
    public boolean getFopBytes() {
        String op = getDlnaOrgOp();
        // OP must be exactly two characters, such as "01"; anything else, including a missing OP,
        // reports false.
        if (op == null || op.length() != 2) {
            return false;
        }

        // The protocol decides which character counts. With OP "01", http-get reads the second
        // character (true) and rtsp-rtp-udp reads the first (false); other protocols always give
        // false.
        if ("http-get".equalsIgnoreCase(protocol)) {
            return op.charAt(1) == '1';
        }
        else if ("rtsp-rtp-udp".equalsIgnoreCase(protocol)) {
            return op.charAt(0) == '1';
        }

        return false;
    }

    /**
     * <p>
     * 该方法主要提供判断该资源是否支持Fop Npt 操作,返回相关Fop Npt 操作是否支持的结果.
     * 
     * @return fopNpt Fop Npt 操作是否支持的结果
     * 
     */
    public boolean getFopNpt() {
        String op = getDlnaOrgOp();
        if (op == null || op.length() != 2) {
            return false;
        }

        // Only http-get is checked, and it reads the first character, so OP "01" gives false here
        // while getFopBytes gives true.
        if ("http-get".equalsIgnoreCase(protocol)) {
            return op.charAt(0) == '1';
        }

        return false;
    }

    public String getFourthField() {
        return fourthField;
    }

    public boolean getHttpStalling() {
        int httpStalling = getOrgFlagByIndex(21);
        return httpStalling == 1;
    }

    public boolean getInteractiveFlag() {
        int interactiveFlag = getOrgFlagByIndex(23);
        return interactiveFlag == 1;
    }

    public boolean getLopBytes() {
        return getOrgFlagByIndex(29) == 1;
    }

    public boolean getLopNpt() {
        return getOrgFlagByIndex(30) == 1;
    }

    public String getNetwork() {
        return network;
    }

    /**
     * return one bit of the first 8 hex digits of the DLNA.ORG_FLAGS value.
     * 
     * @param index
     *            the bit index, 0 to 31
     * @return the bit (0 or 1), -1 if the flags or the index are invalid
     */
    public int getOrgFlagByIndex(int index) {
        String orgFlag = getDlnaOrgFlags();
        // The value must be exactly 32 characters long; only its first eight are read, as one
        // 32-bit hex number.
        if (orgFlag == null || orgFlag.length() != 32 || index < 0 || index >= 32) {
            return -1;
        }

        String higherBytes = "0x" + orgFlag.substring(0, 8);

        // Long.decode is used because values such as 0x80000000 exceed the int range; the cast
        // keeps the low 32 bits, so bit 31 can still be read. Non-hex characters make Long.decode
        // throw NumberFormatException, which this method does not catch.
        int flags = (int) Long.decode(higherBytes).longValue();

        // Index 0 is the lowest bit of the eight digits. Example: the prefix "01700000" is
        // 0x01700000, so indexes 20, 21, 22 and 24 give 1 and index 23 gives 0. The arithmetic
        // shift may bring in sign bits, but the mask keeps only one bit.
        return (flags >> index) & 0x01;
    }

    public DlnaOrgFlags getParsedDlnaOrgFlags() {
        String orgFlagsText = getDlnaOrgFlags();
        // Returns null rather than passing a missing or wrong-length value to DlnaOrgFlags.
        if (orgFlagsText == null || orgFlagsText.length() != 32) {
            return null;
        }

        return new DlnaOrgFlags(orgFlagsText);
    }

    public boolean getPlayContainerFlag() {
        return getOrgFlagByIndex(28) == 1;
    }

    public String getProtocol() {
        return protocol;
    }

    public boolean getRtpPause() {
        int rtpPauseFlag = getOrgFlagByIndex(25);
        return rtpPauseFlag == 1;
    }

    public boolean getS0Increasing() {
        int s0IncreaseFlag = getOrgFlagByIndex(27);
        return s0IncreaseFlag == 1;
    }

    public boolean getSNIncreasing() {
        int snIncreaseFlag = getOrgFlagByIndex(26);
        return snIncreaseFlag == 1;
    }

    public boolean getSpFlag() {
        int spFlag = getOrgFlagByIndex(31);
        return spFlag == 1;
    }

    public boolean getStreamingFlag() {
        return getOrgFlagByIndex(24) == 1;
    }

    public boolean hasDlnaOrgFlags() {
        return (getDlnaOrgFlags() != null);
    }

    public boolean hasDlnaOrgOp() {
        return (getDlnaOrgOp() != null);
    }

    public boolean hasDlnaOrgPn() {
        return (getDlnaOrgPn() != null);
    }

    public void removeAdditionInfo(String name) {
        // Stops after the first match, so only one attribute of that name is removed and the loop
        // does not continue over the changed list.
        for (Attribute attribute : additionInfo) {
            if (attribute.getName().equals(name)) {
                additionInfo.remove(attribute);
                break;
            }
        }
    }

    public void removeNonDlnaAddtionInfo() {
        // Keeps only these five DLNA names; removal goes through the iterator so the list can
        // shrink during the walk.
        String[] acceptAttrs = new String[] { DLNA_ORG_PN, DLNA_ORG_OP, DLNA_ORG_PS,
                DLNA_ORG_CI, DLNA_ORG_FLAGS };

        for (Iterator<Attribute> it = additionInfo.iterator(); it.hasNext();) {
            Attribute attribute = it.next();
            if (!ObjectUtils.containsElement(acceptAttrs, attribute.getName())) {
                it.remove();
            }
        }
    }

    /**
     * <p>
     * 该方法主要提供ContentFormat 该资源信息格式对相关操作
     * 
     * @param contentFormat
     *            ContentFormat 该资源信息格式
     * 
     */
    public void setContentFormat(String contentFormat) {
        this.contentFormat = contentFormat;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    @Override
    public String toString() {
        // All three leading fields must be set, otherwise the result is null, as after the default
        // constructor or a rejected parse.
        if (protocol != null && network != null && contentFormat != null) {
            StringBuilder protocolInfoStr = new StringBuilder();
            protocolInfoStr.append(protocol);
            protocolInfoStr.append(SPLIT_CHAR);
            protocolInfoStr.append(network);
            protocolInfoStr.append(SPLIT_CHAR);
            protocolInfoStr.append(contentFormat);
            protocolInfoStr.append(SPLIT_CHAR);

            // An empty list writes "*", so "http-get:*:video/mp4:*" comes back unchanged.
            if (additionInfo.isEmpty()) {
                protocolInfoStr.append("*");
            }
            else {
                for (Attribute attribute : additionInfo) {
                    protocolInfoStr.append(attribute.getName());
                    protocolInfoStr.append(EQUAL_CHAR);
                    protocolInfoStr.append(attribute.getValue());
                    protocolInfoStr.append(DLNA_SPLIT_CHAR);
                }
                // Drops the ';' after the last pair. Pairs are written in list order, and entries
                // skipped during parsing do not reappear.
                protocolInfoStr.deleteCharAt(protocolInfoStr.length() - 1);
            }

            return protocolInfoStr.toString();

        }

        return null;
    }
}
