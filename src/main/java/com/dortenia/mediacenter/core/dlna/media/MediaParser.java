package com.dortenia.mediacenter.core.dlna.media;

import com.dortenia.mediacenter.common.util.StringUtils;
import com.dortenia.mediacenter.core.dlna.enumeration.MediaClassType;
import com.dortenia.mediacenter.core.dlna.enumeration.WriteStatus;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.ProtocolInfoFakeNode;
import com.dortenia.mediacenter.core.upnp.Argument;
import com.dortenia.mediacenter.dlna.dmp.model.ContainerItem;
import com.dortenia.mediacenter.dlna.dmp.model.ContentItemList;
import com.dortenia.mediacenter.dlna.dmp.model.MediaItem;
import com.dortenia.mediacenter.dlna.dmp.model.ObjectIdentity;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * MEDIA RESOURCE PARSER class provides a collection for parsing media resource.
 */
public class MediaParser {
	public static final String TAG_CHILD_COUNT = "childCount";

	public static final String TAG_CREATOR = "dc:creator";

	public static final String TAG_DATE = "dc:date";

	public static final String TAG_TITLE = "dc:title";

	public static final String TAG_DLNA_IFOFILE_URI = "dlna:ifoFileURI";

	public static final String TAG_DURATION = "duration";

	public static final String TAG_ID = "id";

	public static final String TAG_PARENT_ID = "parentID";

	/**
	 * protocol info tag.<br>
	 * this will be used in the tag <res protocolInfo = "*:*:*:*">
	 */
	public static final String TAG_PROTOCOL = "protocolInfo";

	public static final String TAG_RES = "res";

	public static final String TAG_RESOLUTION = "resolution";

	public static final String TAG_RESTRICTED = "restricted";

	public static final String TAG_SIZE = "size";

	public static final String TAG_UPNP_ALBUM = "upnp:album";

	public static final String TAG_UPNP_ARTIST = "upnp:artist";

	public static final String TAG_UPNP_CLASS = "upnp:class";

	public static final String TAG_UPNP_CREATE_CLASS = "upnp:createClass";

	public static final String TAG_UPNP_SEARCH_CLASS = "upnp:searchClass";

	public static final String TAG_UPNP_STORAGEUSED = "upnp:storageUsed";

	public static final String TAG_UPNP_WRITESTATUS = "upnp:writeStatus";

	/**
	 * parse a value for an integer
	 * 
	 * @param value
	 *            value for parsing
	 * @return the parsed value, -1 for invalid value
	 */
	private static int parseInteger(String value) {
		// Returns -1 for null or non-numeric text, so a literal "-1" cannot be told apart from
		// invalid input.
		int parsedValue = -1;
		if (value != null) {
			try {
				parsedValue = Integer.parseInt(value);
			} catch (Exception e) {
				parsedValue = -1;
			}
		}

		return parsedValue;
	}

	/**
	 * parse the node NODE_CONTAINER
	 * 
	 * @param node
	 *            the node needs to be parsed
	 * @return a container parsed
	 */
	private static ContainerItem parseContainer(Node node) {
		// Attributes supply id, parentID, childCount and restricted. Child elements supply the
		// text fields. Names not listed here are ignored and leave the container unset for that
		// field.
		ContainerItem container = new ContainerItem();

		// Set the attribute of the node.
		NamedNodeMap mapAttr = node.getAttributes();
		String nodeName;
		String nodeValue;
		int numberOfNodes;

		if (mapAttr != null) {
			numberOfNodes = mapAttr.getLength();
			Node objectNode;
			for (int i = 0; i < numberOfNodes; i++) {
				objectNode = mapAttr.item(i);
				nodeName = objectNode.getNodeName();
				nodeValue = objectNode.getNodeValue();

				if (TAG_ID.equals(nodeName)) {
					container.setId(new ObjectIdentity(nodeValue));
				}
				else if (TAG_PARENT_ID.equals(nodeName)) {
					container.setParentId(new ObjectIdentity(nodeValue));
				}
				else if (TAG_CHILD_COUNT.equals(nodeName)) {
					container.setChildCount(parseInteger(nodeValue));
				}
				else if (TAG_RESTRICTED.equals(nodeName)) {
					container.setRestricted(toBoolean(nodeValue));
				}
			}
		}

		// Only children that have a first child node are read, and only that first child's value
		// is used, so an empty element such as <dc:title/> is skipped. Names are compared with
		// their prefix, e.g. "dc:title", because the factory is not namespace-aware by default.
		NodeList items = node.getChildNodes();
		Node item;
		Node tag;
		for (int i = 0; i < items.getLength(); i++) {
			item = items.item(i);
			tag = item.getFirstChild();
			if (tag != null) {
				nodeName = item.getNodeName();
				nodeValue = tag.getNodeValue();
				if (TAG_TITLE.equals(nodeName)) {
					container.setTitle(nodeValue);
				}
				else if (TAG_CREATOR.equals(nodeName)) {
					container.setCreator(nodeValue);
				}
				else if (TAG_UPNP_CLASS.equals(nodeName)) {
					container.setObjectClass(nodeValue);
				}
				else if (TAG_UPNP_SEARCH_CLASS.equals(nodeName)) {
					// searchClass and createClass may repeat; each occurrence is added rather than
					// replacing the previous one.
					container.addSearchClass(nodeValue);
				}
				else if (TAG_UPNP_CREATE_CLASS.equals(nodeName)) {
					container.addCreateClass(nodeValue);
				}
				else if (TAG_UPNP_STORAGEUSED.equals(nodeName)) {
					// storageUsed becomes the size, -1 when the text is not a valid long.
					container.setSize(parseLong(nodeValue));
				}
				else if (TAG_UPNP_WRITESTATUS.equals(nodeName)) {
					container.setWriteStatus(WriteStatus.getWriteStatus(nodeValue));
				}
			}
		}

		return container;
	}

	/**
	 * parse the node of item in the xml doc.
	 * 
	 * @param node
	 *            the node need to be parsed
	 * @return the parsed node item
	 */
	private static MediaItem parseItem(Node node) {
		// Same layout as parseContainer. Attributes give id, parentID and restricted; child
		// elements give the text fields and the first usable res.
		MediaItem object = new MediaItem();
		NamedNodeMap mapAttr = node.getAttributes();
		String nodeName;
		String nodeValue;
		int numberOfNodes;

		// Set the attribute of the node.
		if (mapAttr != null) {
			numberOfNodes = mapAttr.getLength();
			Node itemAttr;
			for (int i = 0; i < numberOfNodes; i++) {
				itemAttr = mapAttr.item(i);
				nodeName = itemAttr.getNodeName();
				nodeValue = itemAttr.getNodeValue();

				if (TAG_ID.equals(nodeName)) {
					object.setId(new ObjectIdentity(nodeValue));
				}
				else if (TAG_PARENT_ID.equals(nodeName)) {
					object.setParentId(new ObjectIdentity(nodeValue));
				}
				else if (TAG_RESTRICTED.equals(nodeName)) {
					object.setRestricted(toBoolean(nodeValue));
				}
			}
		}

		// Set the content of the node.
		NodeList items = node.getChildNodes();
		Node item;
		Node tag;

		for (int i = 0; i < items.getLength(); i++) {
			item = items.item(i);
			tag = item.getFirstChild();
			if (tag != null) {
				nodeName = item.getNodeName();
				nodeValue = tag.getNodeValue();
				if (TAG_TITLE.equals(nodeName)) {
					object.setTitle(nodeValue);
				}
				else if (TAG_DATE.equals(nodeName)) {
					object.setDate(nodeValue);
				}
				else if (TAG_CREATOR.equals(nodeName)) {
					object.setCreator(nodeValue);
				}
				else if (TAG_UPNP_CLASS.equals(nodeName)) {
					object.setObjectClass(nodeValue);
				}
				else if (TAG_UPNP_ARTIST.equals(nodeName)) {
					object.setArtist(nodeValue);
				}
				else if (TAG_UPNP_ALBUM.equals(nodeName)) {
					object.setAlbum(nodeValue);
				}
				else if (TAG_RES.equals(nodeName)) {
					// if the item has contain attr, do not read more times.
					if (object.getResourceURL() == null) {
						// The first res element with text wins. Its attributes alone fill
						// protocolInfo, size, duration, resolution and ifoFileURI. A res with no
						// text has no first child and is skipped above, so a later res can still
						// supply the URL.
						object.setResourceURL(nodeValue);

						// Set the attribute of the tag.
						mapAttr = item.getAttributes();
						if (mapAttr == null) {
							// Skips only the attributes of this res; the URL set above is kept.
							continue;
						}

						numberOfNodes = mapAttr.getLength();
						Node itemAttr;
						for (int j = 0; j < numberOfNodes; j++) {
							itemAttr = mapAttr.item(j);
							nodeName = itemAttr.getNodeName();
							nodeValue = itemAttr.getNodeValue();
							if (TAG_PROTOCOL.equals(nodeName)) {
								object.setProtocolInfo(nodeValue);
							}
							else if (TAG_SIZE.equals(nodeName)) {
								// -1 when the size attribute is not a valid long.
								object.setSize(parseLong(nodeValue));
							}
							else if (TAG_DURATION.equals(nodeName)) {
								object.setDuration(nodeValue);
							}
							else if (TAG_RESOLUTION.equals(nodeName)) {
								object.setResolution(nodeValue);
							}
							else if (TAG_DLNA_IFOFILE_URI.equals(nodeName)) {
								object.setIfoFileUri(nodeValue);
							}
						}
					}
				}
			}
		}

		return object;
	}

	/**
	 * converts the string to boolean type
	 * 
	 * @param value
	 *            the string value
	 * @return the boolean value, if value is "1" return true, otherwise return false
	 */
	private static boolean toBoolean(String value) {
		// Only the exact string "1" is true; "true", "0" and null all give false.
		return "1".equals(value);
	}

	/**
	 * parse the string "value" to long
	 * 
	 * @param value
	 *            value for parsing
	 * @return the parsed value, -1 for invalid value
	 */
	private static long parseLong(String value) {
		long parsedValue = -1;
		if (value != null) {
			try {
				parsedValue = Long.parseLong(value);
			} catch (Exception e) {
				parsedValue = -1;
			}
		}

		return parsedValue;
	}

	/**
	 * get the value of a attribute of a node
	 * 
	 * @param node
	 *            a DOM Node
	 * @param attrName
	 *            the name of the attribute
	 * @return the attributes value of a node
	 */
	public static String getNodeAttrValue(Node node, String attrName) {
		// Nodes without an attribute map, such as text nodes, and an absent attribute both yield
		// null.
		NamedNodeMap mapAttr = node.getAttributes();
		if (mapAttr == null) {
			return null;
		}
		else {
			Node attrNode = mapAttr.getNamedItem(attrName);

			if (attrNode == null) {
				return null;
			}
			else {
				return attrNode.getNodeValue();
			}
		}
	}

	/**
	 * paser a result document into a object list
	 * 
	 * @param result
	 *            search result
	 * @return the object list
	 */
	public static ContentItemList parseResult(Argument result) {
		return parseResult(result.getValue());
	}

	/**
	 * paser a result document into a object list
	 * 
	 * @param result
	 *            search result
	 * @return the object list
	 */
	public static ContentItemList parseResult(String result) {

		ContentItemList contents = new ContentItemList();
		// Null or empty input gives an empty list without building a parser.
		if (!StringUtils.hasLength(result)) {
			return contents;
		}

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// refuse DOCTYPE declarations to keep external entities out
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (Exception e) {
			// the parser does not support this feature
		}
		DocumentBuilder builder;
		Document mediaMetaData;
		NodeList itemList;
		MediaItem object;
		ByteArrayInputStream stream;

		try {
			builder = factory.newDocumentBuilder();
			stream = new ByteArrayInputStream(result.getBytes("UTF-8"));
			mediaMetaData = builder.parse(stream);

			// Containers are added before items, whatever their order in the document. The tag
			// name is matched literally, so a prefixed "x:container" would not be found.
			itemList = mediaMetaData.getElementsByTagName("container");
			for (int i = 0; i < itemList.getLength(); i++) {
				contents.add(parseContainer(itemList.item(i)));
			}

			itemList = mediaMetaData.getElementsByTagName("item");
			for (int i = 0; i < itemList.getLength(); i++) {
				object = parseItem(itemList.item(i));
				// Items with a known media class are kept as they are. Others are kept only if
				// they carry a protocolInfo, and their class is then replaced by the default for
				// that protocolInfo's MIME type. The rest are dropped.
				if (MediaClassType.isMediaClass(object.getObjectClass())) {
					contents.add(object);
				}
				else {
					if (StringUtils.hasLength(object.getProtocolInfo())) {
						object.setObjectClass(MediaClassType.getDefaultObjectClass(new ProtocolInfoFakeNode(
								object.getProtocolInfo()).getMIME()));
						contents.add(object);
					}
				}
			}
		} catch (Exception e) {
			// Failures are only logged. The returned list holds whatever was added before the
			// failure and is empty when the XML itself does not parse.
			e.printStackTrace();
		}

		return contents;
	}
}
