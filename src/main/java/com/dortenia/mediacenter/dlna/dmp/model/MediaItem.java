package com.dortenia.mediacenter.dlna.dmp.model;

import com.dortenia.mediacenter.common.util.StringUtils;
import com.dortenia.mediacenter.core.dlna.enumeration.MediaClassType;
import com.dortenia.mediacenter.core.dlna.media.MimeTypeMap;
import com.dortenia.mediacenter.core.dlna.model.ProtocolInfo;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.ProtocolInfoFakeNode;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.item.file.FileItemNode;
import com.dortenia.mediacenter.core.util.MonitorFileUtil;

/**
 * <p>
 * Description: MediaItem<br>
 * </p>
 */
public class MediaItem extends ContentItem
{
    
    /**
     * <code>serialVersionUID</code>
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * album
     */
    private String album;
    
    /**
     * artist
     */
    private String artist;
    
    /**
     * date
     */
    private String date;
    
    /**
     * duration
     */
    private String duration;
    
    /**
     * ifo file uri
     */
    private String ifoFileUri;
    
    /**
     * import uri
     */
    private String importUri;
    
    /**
     * protocolInfo
     */
    private String protocolInfo;
    
    /**
     * resolution
     */
    private String resolution;
    
    /**
     * resource url
     */
    private String resourceURL;
    
    /**
     * covert to ItemNode object
     * @return ItemNode object
     */
    public FileItemNode covertToItemNode()
    {
        // Builds a new node on every call. Id, parent id, date and write status are copied only
        // when present. Title, class, creator, size and resource are copied as they are, null or
        // not.
        FileItemNode item = new FileItemNode();
        if (null != this.getId())
            item.setID(this.getId().getId());
        if (null != this.getParentId())
            item.setParentID(this.getParentId().getId());
        item.setTitle(this.getTitle());
        if (null != this.getDate())
            item.setDate(this.getDate());
        item.setUPnPClass(this.getObjectClass());
        item.setStorageUsed(this.getSize());
        if (null != this.getWriteStatus())
            item.setWriteStatus(this.getWriteStatus().getValue());
        item.setRestricted(item.getRestricted());
        item.setCreator(this.getCreator());
        // The resource URL and its protocolInfo are passed together. The three attributes below
        // are all set on the "res" property.
        item.setResource(this.getResourceURL(), this.getProtocolInfo());
        // Concatenating with an empty string turns the size into text before it is stored as an
        // attribute.
        item.setPropertyAttribure("res", "size", "" + this.getSize());
        item.setPropertyAttribure("res", "duration", this.getDuration());
        item.setPropertyAttribure("res", "resolution", this.getResolution());
        return item;
        
    }
    
    /**
     * Getter method for properties <b>album</b>
     * 
     * @return return the property value of album
     */
    public String getAlbum()
    {
        return album;
    }
    
    /**
     * Getter method for properties <b>artist</b>
     * 
     * @return return the property value of artist
     */
    public String getArtist()
    {
        return artist;
    }
    
    /**
     * Getter method for properties <b>date</b>
     * 
     * @return return the property value of date
     */
    public String getDate()
    {
        return date;
    }
    
    /**
     * Get the media type
     * 
     * @return media type
     */
    public MediaClassType getDefaultMediaClassType()
    {
        // Looks only at the object class. protocolInfo plays no part here.
        return MediaClassType.getMediaClassTypeByClass(this.getObjectClass());
    }
    
    /**
     * get default mime-type
     * 
     * @return mime-type
     */
    public String getDefaultMimeType()
    {
        // This is always the class default, even when protocolInfo carries its own MIME type. Use
        // getMimeType to prefer protocolInfo.
        return MediaClassType.getDefaultMime(this.getObjectClass());
    }
    
    /**
     * Getter method for properties <b>duration</b>
     * 
     * @return return the property value of duration
     */
    public String getDuration()
    {
        return duration;
    }
    
    /**
     * Getter method for properties <b>ifoFileUri</b>
     * 
     * @return return the property value of ifoFileUri
     */
    public String getIfoFileUri()
    {
        return ifoFileUri;
    }
    
    /**
     * Getter method for properties <b>importUri</b>
     * 
     * @return return the property value of importUri
     */
    public String getImportUri()
    {
        return importUri;
    }
    
    /**
     * get mime-type<br>
     * <br>
     * 1. the mime-type from the protocolInfo if present 2. the mime-type by class
     * 
     * @return the mime-type
     */
    public String getMimeType()
    {
        
        // The field is read once into a local, so the check and the parse use the same string.
        String proto = protocolInfo;
        // Only a protocolInfo that passes hasLength is parsed. Otherwise the result is the object
        // class default, the same value getDefaultMimeType gives.
        if (StringUtils.hasLength(proto))
        {
            // has protocolInfo ,parse mime
            return new ProtocolInfoFakeNode(proto).getMIME();
        }
        // default mime of the object class
        return MediaClassType.getDefaultMime(this.getObjectClass());
    }
    
    /**
     * get ProtocolInfo Object
     * 
     * @return properties
     * @see ProtocolInfo
     */
    public ProtocolInfo getParsedProtocolInfo()
    {
        // A new ProtocolInfo is parsed from the stored string on each call, and nothing is cached.
        // Changing the returned object leaves this item's protocolInfo string as it was.
        return new ProtocolInfo(protocolInfo);
    }
    
    /**
     * Getter method for properties <b>protocolInfo</b>
     * 
     * @return return the property value of protocolInfo
     */
    public String getProtocolInfo()
    {
        return protocolInfo;
    }
    
    /**
     * Getter method for properties <b>resolution</b>
     * 
     * @return return the property value of resolution
     */
    public String getResolution()
    {
        return resolution;
    }
    
    /**
     * Getter method for properties <b>resourceURL</b>
     * 
     * @return return the property value of resourceURL
     */
    public String getResourceURL()
    {
        return resourceURL;
    }
    
    /**
     * get the title, with an extension from getMimeType() appended if it has none
     * 
     * @return title with extension
     */
    public String getTitleWithExtension()
    {
        MimeTypeMap singleton = MimeTypeMap.getSingleton();
        String filename = getTitle();
        // The title's suffix decides whether an extension is needed. A suffix the map already
        // knows leaves the title unchanged.
        String e = MonitorFileUtil.getSuffix(filename);
        if (!singleton.hasExtension(e))
        {
            // Example: take a title "clip" whose suffix the map does not know, and a MIME type the
            // map resolves to "mp4"; the result is "clip.mp4". If the MIME type has no extension
            // in the map, the title is returned unchanged.
            String ext = singleton.getExtensionFromMimeType(getMimeType());
            if (null != ext)
            {
                filename += "." + ext;
            }
        }
        return filename;
    }
    
    /**
     * if has ifoFile
     * 
     * @return true if has ifoFile
     */
    public boolean hasIfoFileUri()
    {
        // True only when an IFO URI is set and passes hasLength.
        return StringUtils.hasLength(getIfoFileUri());
    }
    
    /**
     * if it represents audio
     * 
     * @return true if audio
     */
    public boolean isAudio()
    {
        // isAudio, isImage and isVideo each resolve the object class again and compare it with a
        // different constant. So at most one of them is true for an item.
        MediaClassType mediaClassType = MediaClassType.getMediaClassTypeByClass(this.getObjectClass());
        
        return (mediaClassType == MediaClassType.AUDIO);
    }
    
    /**
     * if it represents image
     * 
     * @return true if image
     */
    public boolean isImage()
    {
        MediaClassType mediaClassType = MediaClassType.getMediaClassTypeByClass(this.getObjectClass());
        
        return (mediaClassType == MediaClassType.IMAGE);
    }
    
    /**
     * if it represents video
     * 
     * @return true if video
     */
    public boolean isVideo()
    {
        MediaClassType mediaClassType = MediaClassType.getMediaClassTypeByClass(this.getObjectClass());
        
        return (mediaClassType == MediaClassType.VIDEO);
    }
    
    /**
     * Setter method for properties <b>album</b>.
     * <p>
     * <b>album</b> : album
     * </p>
     * 
     * @param album the album to set
     */
    public void setAlbum(String album)
    {
        this.album = album;
    }
    
    /**
     * Setter method for properties <b>artist</b>.
     * <p>
     * <b>artist</b> : artist
     * </p>
     * 
     * @param artist the artist to set
     */
    public void setArtist(String artist)
    {
        this.artist = artist;
    }
    
    /**
     * Setter method for properties <b>date</b>.
     * <p>
     * <b>date</b> : date
     * </p>
     * 
     * @param date the date to set
     */
    public void setDate(String date)
    {
        this.date = date;
    }
    
    /**
     * Setter method for properties <b>duration</b>.
     * <p>
     * <b>duration</b> : duration
     * </p>
     * 
     * @param duration the duration to set
     */
    public void setDuration(String duration)
    {
        this.duration = duration;
    }
    
    /**
     * Setter method for properties <b>ifoFileUri</b>.
     * <p>
     * <b>ifoFileUri</b> : ifoFileUri
     * </p>
     * 
     * @param ifoFileUri the ifoFileUri to set
     */
    public void setIfoFileUri(String ifoFileUri)
    {
        this.ifoFileUri = ifoFileUri;
    }
    
    /**
     * Setter method for properties <b>importUri</b>.
     * <p>
     * <b>importUri</b> : importUri
     * </p>
     * 
     * @param importUri the importUri to set
     */
    public void setImportUri(String importUri)
    {
        this.importUri = importUri;
    }
    
    /**
     * Setter method for properties <b>protocolInfo</b>.
     * <p>
     * <b>protocolInfo</b> : protocolInfo
     * </p>
     * 
     * @param protocolInfo the protocolInfo to set
     */
    public void setProtocolInfo(String protocolInfo)
    {
        this.protocolInfo = protocolInfo;
    }
    
    /**
     * Setter method for properties <b>resolution</b>.
     * <p>
     * <b>resolution</b> : resolution
     * </p>
     * 
     * @param resolution the resolution to set
     */
    public void setResolution(String resolution)
    {
        this.resolution = resolution;
    }
    
    /**
     * Setter method for properties <b>resourceURL</b>.
     * <p>
     * <b>resourceURL</b> : resourceURL
     * </p>
     * 
     * @param resourceURL the resourceURL to set
     */
    public void setResourceURL(String resourceURL)
    {
        this.resourceURL = resourceURL;
    }
}
