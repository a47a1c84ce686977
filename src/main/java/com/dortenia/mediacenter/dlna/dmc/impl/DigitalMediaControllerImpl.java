/*
 * Sends UPnP AVTransport and RenderingControl actions to one chosen renderer device on behalf of a
 * media controller. Each public action builds a typed request, sets the default instance ID and
 * keep-alive preference, and passes it with a numeric action code to dispatchRequest. Dispatch
 * does one of three things: it hands the request to the inherited scheduler when a callback is
 * set, posts it over one shared reusable ActionRequest with a single retry, or posts it as a
 * standalone request. Before SetAVTransportURI is sent, local files become cached item nodes
 * served from the control point's HTTP port, and remote URLs become one-off nodes. Switching
 * device, stopping or exiting drops the shared connection.
 */
package com.dortenia.mediacenter.dlna.dmc.impl;

import com.dortenia.mediacenter.common.logging.Log;
import com.dortenia.mediacenter.common.logging.LogFactory;
import com.dortenia.mediacenter.common.util.Assert;
import com.dortenia.mediacenter.core.dlna.DLNAControlpoint;
import com.dortenia.mediacenter.core.dlna.enumeration.MediaClassType;
import com.dortenia.mediacenter.core.dlna.enumeration.ServiceType;
import com.dortenia.mediacenter.core.dlna.enumeration.WriteStatus;
import com.dortenia.mediacenter.core.dlna.media.MimeTypeMap;
import com.dortenia.mediacenter.core.dlna.protocols.BaseActionRequest;
import com.dortenia.mediacenter.core.dlna.protocols.BaseActionResponse;
import com.dortenia.mediacenter.core.dlna.protocols.request.avtransport.CommonControlPlayRequest;
import com.dortenia.mediacenter.core.dlna.protocols.request.avtransport.GetPositionInfoRequest;
import com.dortenia.mediacenter.core.dlna.protocols.request.avtransport.GetTransportInfoRequest;
import com.dortenia.mediacenter.core.dlna.protocols.request.avtransport.SetAVTransportURIRequest;
import com.dortenia.mediacenter.core.dlna.protocols.request.renderingcontrol.GetAllAvailableTransformsRequest;
import com.dortenia.mediacenter.core.dlna.protocols.request.renderingcontrol.GetAllowedTransformsRequest;
import com.dortenia.mediacenter.core.dlna.protocols.request.renderingcontrol.GetMuteRequest;
import com.dortenia.mediacenter.core.dlna.protocols.request.renderingcontrol.GetTransformsRequest;
import com.dortenia.mediacenter.core.dlna.protocols.request.renderingcontrol.GetVolumeRequest;
import com.dortenia.mediacenter.core.dlna.protocols.request.renderingcontrol.SetMuteRequest;
import com.dortenia.mediacenter.core.dlna.protocols.request.renderingcontrol.SetTransformsRequest;
import com.dortenia.mediacenter.core.dlna.protocols.request.renderingcontrol.SetVolumeRequest;
import com.dortenia.mediacenter.core.dlna.protocols.response.avtransport.CommonControlPlayResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.avtransport.GetPositionInfoResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.avtransport.GetTransportInfoResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.avtransport.SetAVTransportURIResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.renderingcontrol.GetAllAvailableTransformsResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.renderingcontrol.GetAllowedTransformsResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.renderingcontrol.GetMuteResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.renderingcontrol.GetTransformsResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.renderingcontrol.GetVolumeResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.renderingcontrol.SetMuteResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.renderingcontrol.SetTransformsResponse;
import com.dortenia.mediacenter.core.dlna.protocols.response.renderingcontrol.SetVolumeResponse;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.DIDLLite;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.item.file.FileItemNode;
import com.dortenia.mediacenter.core.net.HostInterface;
import com.dortenia.mediacenter.core.upnp.Device;
import com.dortenia.mediacenter.core.upnp.Service;
import com.dortenia.mediacenter.core.upnp.StateVariable;
import com.dortenia.mediacenter.core.upnp.control.ActionRequest;
import com.dortenia.mediacenter.dlna.dmc.DigitalMediaController;
import com.dortenia.mediacenter.dlna.dmc.SeekMode;
import com.dortenia.mediacenter.dlna.dmp.model.MediaItem;
import com.dortenia.mediacenter.dlna.model.DeviceItem;

import java.io.File;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Controller bound to one target device at a time through the inherited targetDevice. The action
 * methods return null when no device is set, or when a callback makes dispatch asynchronous, so
 * callers must handle a null response.
 */
public class DigitalMediaControllerImpl extends DigitalMediaController
{
    public Log logger = LogFactory.getLog(DigitalMediaControllerImpl.class);
    
    /** 保存的本地资源最大个数为50个. **/
    private static final int maxLocalResources = 50;
    
    /**
     * 上次长连接请求的时间戳.
     */
    private long lastRequestTime;
    
    /**
     * 距上次长连接请求超过该时长(毫秒)时，GetTransportInfo请求使用长连接.
     */
    private static final int keepAliveThresholdMillis = 14000;
    
    /**
     * 是否保持长连接.
     */
    private boolean keepAlive = true;
    
    /**
     * Shared connection for keep-alive requests. It is created lazily in postWithRetry, replaced
     * after a failed post and cleared by closeActionRequest, all under this object's monitor.
     */
    private ActionRequest actionRequest;
    
    /**
     * Synchronized on the same monitor as postWithRetry, so the connection is never closed while a
     * keep-alive post is using it. Setting the field to null makes the next keep-alive request
     * open a new connection.
     */
    private synchronized void closeActionRequest()
    {
        if (actionRequest != null)
        {
            actionRequest.close();
            actionRequest = null;
        }
    }
    
    /**
     * Posts over the shared connection. If the first response is not successful, it discards that
     * connection, opens a fresh one and posts once more, returning the second response whatever
     * its outcome. The control point's urgent flag stays raised for the whole exchange, including
     * the retry.
     */
    private BaseActionResponse postWithRetry(BaseActionRequest request)
    {
        synchronized (this)
        {
            getControlpoint().setUrgentRequesting(true);
            
            if (actionRequest == null)
            {
                actionRequest = new ActionRequest();
            }
            
            request.setActionRequest(actionRequest);
            BaseActionResponse response = request.post();
            if (!response.isSuccessed())
            {
                // The retry goes over a newly created connection, not the one whose post just
                // failed.
                closeActionRequest();
                actionRequest = new ActionRequest();
                request.setActionRequest(actionRequest);
                response = request.post();
                logger.error("Action request failed, retry do it. ");
            }
            
            // Recorded after the exchange, so getTransportInfo measures idle time from the last
            // completed keep-alive post.
            lastRequestTime = System.currentTimeMillis();
            
            getControlpoint().setUrgentRequesting(false);
            
            return response;
        }
    }
    
    /**
     * Posts without the shared connection and without a retry. The urgent flag is cleared
     * afterwards in every case, even for the two polling codes that never raised it.
     */
    private BaseActionResponse postRequest(BaseActionRequest request, int action)
    {
        // GetTransportInfo(10)与GetPositionInfo(11)不作为紧急请求.
        if (action != 10 && action != 11)
        {
            getControlpoint().setUrgentRequesting(true);
        }
        
        BaseActionResponse response = request.post();
        
        getControlpoint().setUrgentRequesting(false);
        
        return response;
    }
    
    /**
     * Guard used by dispatchRequest: it logs and reports true when no target device is set, which
     * makes the action return null without posting anything.
     */
    private boolean isDeviceMissing()
    {
        if (targetDevice == null)
        {
            logger.error("device is null, Must call setTargetDevice before. ");
            
            return true;
        }
        
        return false;
    }
    
    /**
     * Checks run in a fixed order. A missing device wins. Next, a set callback sends every
     * request, keep-alive or not, to scheduleActionRequest with its action code, and the method
     * returns null. Only synchronous calls choose between the retried keep-alive path and the
     * plain post.
     */
    private BaseActionResponse dispatchRequest(BaseActionRequest request, int action)
    {
        if (this.isDeviceMissing())
        {
            return null;
        }
        
        if (this.callback != null)
        {
            this.scheduleActionRequest(request, action, this.callback);
            
            return null;
        }
        
        // 保持长连接的请求才使用postWithRetry.
        if (request.isKeepAliveRequest())
        {
            return postWithRetry(request);
        }
        
        // 非保持长连接的请求，使用postRequest.
        return postRequest(request, action);
    }
    
    /**
     * Builds an AVTransport control request named by the action string, with the keep-alive field
     * and default instance ID already set, so callers add only the action-specific arguments.
     */
    private CommonControlPlayRequest createPlayRequest(Device device,
                                                              String action)
    {
        CommonControlPlayRequest request = new CommonControlPlayRequest(device, action);
        request.setKeepAliveRequest(keepAlive);
        request.setDefaultInstanceID();
        
        return request;
    }
    
    @Override
    public CommonControlPlayResponse exitPlayer()
    {
        // The shared connection is dropped before exiting. The request is then forced to
        // non-keep-alive, so it goes through postRequest and opens no new shared connection.
        closeActionRequest();
        
        CommonControlPlayRequest request = createPlayRequest(targetDevice, "X_Exit");
        request.setKeepAliveRequest(false);
        
        return (CommonControlPlayResponse) dispatchRequest(request, 18);
    }
    
    @Override
    public GetAllAvailableTransformsResponse getAllAvailableTransforms()
    {
        GetAllAvailableTransformsRequest request = new GetAllAvailableTransformsRequest(targetDevice);
        request.setKeepAliveRequest(keepAlive);
        
        return (GetAllAvailableTransformsResponse) dispatchRequest(request, 15);
    }
    
    @Override
    public GetAllowedTransformsResponse getAllowedTransforms()
    {
        GetAllowedTransformsRequest request = new GetAllowedTransformsRequest(targetDevice);
        request.setKeepAliveRequest(keepAlive);
        request.setDefaultInstanceID();
        
        return (GetAllowedTransformsResponse) dispatchRequest(request, 14);
    }
    
    /**
     * Reads the maximum from the allowed range of the Volume state variable in the device's
     * RenderingControl description, so no action is sent. It returns -1 when the service or
     * variable is absent or the maximum is not an integer; for example, a maximum of "100" gives
     * 100 and "max" gives -1.
     */
    @Override
    public int getMaxVolume()
    {
        Service renderingControl = this.targetDevice.getService(ServiceType.RenderingControl.getId());
        
        if (renderingControl != null)
        {
            StateVariable volumes = renderingControl.getStateVariable("Volume");
            
            if (volumes != null)
            {
                String maxVoicesStr = volumes.getAllowedValueRange().getMaximum();
                
                try
                {
                    return Integer.parseInt(maxVoicesStr);
                }
                catch (NumberFormatException e)
                {
                    return -1;
                }
            }
        }
        
        return -1;
    }
    
    @Override
    public GetMuteResponse getMute()
    {
        GetMuteRequest request = new GetMuteRequest(targetDevice);
        request.setKeepAliveRequest(keepAlive);
        request.setDefaultInstanceID();
        request.setChannel("Master");
        
        return (GetMuteResponse) dispatchRequest(request, 12);
    }
    
    @Override
    public GetPositionInfoResponse getPositionInfo()
    {
        // No keep-alive flag is set, so position polling keeps the request's own default. On the
        // plain path, as code 11, it is posted without raising the urgent flag.
        GetPositionInfoRequest request = new GetPositionInfoRequest(targetDevice);
        
        // 获取播放信息，首先要设置实例ID.
        request.setDefaultInstanceID();
        
        return (GetPositionInfoResponse) dispatchRequest(request, 11);
    }
    
    @Override
    public GetTransformsResponse getTransforms()
    {
        GetTransformsRequest request = new GetTransformsRequest(targetDevice);
        request.setKeepAliveRequest(keepAlive);
        request.setDefaultInstanceID();
        
        return (GetTransformsResponse) dispatchRequest(request, 16);
    }
    
    @Override
    public GetTransportInfoResponse getTransportInfo()
    {
        GetTransportInfoRequest request = new GetTransportInfoRequest(targetDevice);
        
        // 当前时间与上次请求的时间间隔大于keepAliveThresholdMillis时，
        // 设置为保持长连接.
        if (System.currentTimeMillis() - lastRequestTime > keepAliveThresholdMillis)
        {
            request.setKeepAliveRequest(keepAlive);
        }
        
        // 获取播放状态(播放，停止)，首先要设置实例ID.
        request.setDefaultInstanceID();
        
        return (GetTransportInfoResponse) dispatchRequest(request, 10);
    }
    
    @Override
    public GetVolumeResponse getVolume()
    {
        GetVolumeRequest request = new GetVolumeRequest(targetDevice);
        request.setKeepAliveRequest(keepAlive);
        request.setDefaultInstanceID();
        // Volume is read and written on the Master channel only, the same channel setVolume and
        // setMute use.
        request.setChannel("Master");
        
        return (GetVolumeResponse) dispatchRequest(request, 8);
    }
    
    @Override
    public CommonControlPlayResponse next()
    {
        CommonControlPlayRequest request = createPlayRequest(targetDevice, "Next");
        
        return (CommonControlPlayResponse) dispatchRequest(request, 7);
    }
    
    @Override
    public CommonControlPlayResponse pause()
    {
        CommonControlPlayRequest request = createPlayRequest(targetDevice, "Pause");
        
        return (CommonControlPlayResponse) dispatchRequest(request, 3);
    }
    
    @Override
    public CommonControlPlayResponse play()
    {
        CommonControlPlayRequest request = createPlayRequest(targetDevice, "Play");
        
        // 设置播放速度
        request.setSpeed("1");
        
        return (CommonControlPlayResponse) dispatchRequest(request, 2);
    }
    
    @Override
    public CommonControlPlayResponse previous()
    {
        CommonControlPlayRequest request = createPlayRequest(targetDevice, "Previous");
        
        return (CommonControlPlayResponse) dispatchRequest(request, 6);
    }
    
    @Override
    public CommonControlPlayResponse seek(SeekMode mode, String unitValue)
    {
        CommonControlPlayRequest request = createPlayRequest(targetDevice, "Seek");
        
        // 设置SeekMode.
        request.setUnit(mode.getMode());
        
        // 进度控制.
        request.setTarget(unitValue);
        
        return (CommonControlPlayResponse) dispatchRequest(request, 5);
    }
    
    /**
     * Serializes the node into a DIDL-Lite document used as CurrentURIMetaData and sends it with
     * the resource URI under action code 1. When targetDevice is null the URI built for local
     * files is null too, but dispatchRequest then returns null before anything is posted.
     */
    private SetAVTransportURIResponse setTransportUri(FileItemNode mediaNode, String resourceUri)
    {
        DIDLLite objMediaDoc = new DIDLLite();
        objMediaDoc.setContentNode(mediaNode);
        
        String metaInfo = objMediaDoc.toString();
        
        SetAVTransportURIRequest request = new SetAVTransportURIRequest(targetDevice);
        request.setDefaultInstanceID();
        request.setCurrentURI(resourceUri);
        request.setCurrentURIMetaData(metaInfo);
        
        return (SetAVTransportURIResponse) dispatchRequest(request, 1);
    }
    
    @Override
    public SetAVTransportURIResponse setAVTransportURI(MediaItem mediaItem)
    {
        return setTransportUri(mediaItem.covertToItemNode(), mediaItem.getResourceURL());
    }
    
    @Override
    public SetAVTransportURIResponse setAVTransportURI(File file)
    {
        // A duration of -1 means no duration attribute is written on a newly created node.
        return this.setAVTransportURI(file, -1);
    }
    
    /**
     * Hashes the string with MD5, then feeds the digest to UUID.nameUUIDFromBytes, giving a
     * name-based UUID string. Equal input always gives the same ID, which lets a file's node be
     * found again in the control point cache. If MD5 is unavailable, the input string itself
     * becomes the ID.
     */
    private static String toMd5Uuid(String data)
    {
        try
        {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(data.getBytes());
            byte[] bytes = md5.digest();
            
            UUID uuid = UUID.nameUUIDFromBytes(bytes);
            
            return uuid.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            return data;
        }
    }
    
    private String buildLocalResourceUrl(Device device,
                                         DLNAControlpoint controlpoint,
                                         FileItemNode fileItemNode)
    {
        if (device == null)
        {
            return null;
        }
        
        String interfaceAddress = device.getInterfaceAddress();
        
        interfaceAddress = (interfaceAddress == null) ? HostInterface.getFirstUsableAddress()
                                                     : interfaceAddress;
        
        String resourceUri = "http://" + interfaceAddress + ':' + controlpoint.getHTTPPort();
        resourceUri += "/localresource/" + fileItemNode.getID();
        
        return resourceUri;
    }
    
    @Override
    public SetAVTransportURIResponse setAVTransportURI(File file, int duration)
    {
        // The path-derived ID is the cache key. Calling again with the same absolute path reuses
        // the stored node and skips the building below, so the duration argument only takes effect
        // when the node is first built.
        String id = toMd5Uuid(file.getAbsolutePath());
        
        DLNAControlpoint controlpoint = this.getControlpoint();
        Assert.notNull(controlpoint, "'controlpoint' can not be null. ");
        
        FileItemNode fileItemNode = (FileItemNode) controlpoint.getLocalResourceById(id);
        
        if (fileItemNode == null)
        {
            fileItemNode = new FileItemNode();
            
            // 获取文件名.
            
            String fileName = file.getName();
            
            // 根据扩展名获取其对应的类型.
            int dot = fileName.lastIndexOf(".");
            String upnpClassName = null; // 文件类型.
            String protocolInfo = null;
            
            // Example: "clip.mp4" has its last dot at 4, giving extension "mp4". ".profile" has
            // its dot at 0 and "README" has none, so both skip typing and leave the class and
            // protocolInfo null. Only extensions known to MimeTypeMap get a class and an
            // "http-get:*:<mime>:*" protocolInfo.
            if (dot > 0)
            {
                String extension = fileName.substring(dot + 1);
                
                if (MimeTypeMap.getSingleton().hasExtension(extension))
                {
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    
                    upnpClassName = MediaClassType.getDefaultObjectClass(mimeType);
                    
                    protocolInfo = "http-get:*:" + mimeType + ":*";
                }
            }
            
            // 设置文件id.
            fileItemNode.setID(id);
            // 设置文件路径.
            fileItemNode.setFile(file);
            // 设置文件名称.
            fileItemNode.setTitle(fileName);
            // 设置文件类型.
            fileItemNode.setUPnPClass(upnpClassName);
            // 设置协议信息.
            fileItemNode.setPropertyAttribure("res", "protocolInfo", protocolInfo);
            
            // 设置文件大小.
            fileItemNode.setPropertyAttribure("res", "size", "" + file.length());
            // 设置restricted为0.
            fileItemNode.setRestricted(0);
            
            // Zero or negative durations, including the -1 from the one-argument overload, leave
            // the duration attribute out.
            if (duration > 0)
            {
                // 设置时长.
                fileItemNode.setPropertyAttribure("res", "duration", "" + duration);
            }
            
            // The control point is asked to trim its oldest entries against the limit before the
            // new node is stored and served.
            controlpoint.removeOldestLocalResource(maxLocalResources);
            controlpoint.addLocalResource(fileItemNode);
        }
        
        return setTransportUri(fileItemNode,
                               buildLocalResourceUrl(targetDevice, controlpoint, fileItemNode));
    }
    
    @Override
    public SetAVTransportURIResponse setAVTransportURI(URL url)
    {
        // Defaults to no title and no MIME type, which gives the video class, plus zero size and
        // zero duration.
        return this.setAVTransportURI(url, null, null, 0L, 0);
    }
    
    @Override
    public SetAVTransportURIResponse setAVTransportURI(URL url,
                                                       String title,
                                                       String mimeType,
                                                       long storageUsed,
                                                       int duration)
    {
        // Only the exact protocol "http" is accepted; "https", "ftp" or "file" URLs get a failed
        // response without contacting the device. If a callback is set, it is told with code 1,
        // the same code setTransportUri dispatches under, so a handler sees a rejection and a real
        // attempt as the same action.
        if (!"http".equals(url.getProtocol()))
        {
            SetAVTransportURIResponse response = new SetAVTransportURIResponse();
            response.setSuccessed(false);
            
            if (this.callback != null)
            {
                this.callback.onCompleted(response, 1);
            }
            
            logger.debug("Url is not start with 'http'. " + url.toString());
            
            return response;
        }
        
        // 资源地址.
        String resourceUrl = url.toString();
        
        FileItemNode itemNode = new FileItemNode();
        // Remote items are not stored in the local resource cache, so a fixed "-1" ID and parent
        // ID are used.
        itemNode.setID("-1");
        itemNode.setParentID("-1");
        itemNode.setTitle(title);
        
        // 没有类型时，默认为视频资源.
        itemNode.setUPnPClass((mimeType != null)
                ? MediaClassType.getDefaultObjectClass(mimeType)
                : MediaClassType.VIDEO.getDefaultObjectClass());
        itemNode.setStorageUsed(storageUsed);
        itemNode.setWriteStatus(WriteStatus.NOT_WRITABLE.getValue());
        itemNode.setRestricted(0);
        
        // Without a MIME type, no res resource is set on the node, though the URL is still sent as
        // the CurrentURI.
        if (mimeType != null)
        {
            itemNode.setResource(resourceUrl, "http-get:*:" + mimeType + ":*");
        }
        
        // Unlike the file path, duration is always written here, so 0 becomes "0".
        itemNode.setPropertyAttribure("res", "duration", "" + duration);
        
        logger.debug(itemNode.toString());
        
        return setTransportUri(itemNode, resourceUrl);
    }
    
    @Override
    public SetMuteResponse setMute(boolean isMute)
    {
        SetMuteRequest request = new SetMuteRequest(targetDevice);
        request.setKeepAliveRequest(keepAlive);
        request.setDefaultInstanceID();
        request.setChannel("Master");
        request.setMute(isMute);
        
        return (SetMuteResponse) dispatchRequest(request, 13);
    }
    
    @Override
    public void setTargetDevice(Device targetDevice)
    {
        // Dropping the shared connection after switching makes the next keep-alive post open a new
        // connection instead of reusing the one to the previous device.
        super.setTargetDevice(targetDevice);
        
        // 切换设备后关闭长连接.
        closeActionRequest();
    }
    
    @Override
    public void setTargetDevice(DeviceItem targetDeviceItem)
    {
        super.setTargetDevice(targetDeviceItem);
        
        // 切换设备后关闭长连接.
        closeActionRequest();
    }
    
    @Override
    public void setTargetDevice(String uuid)
    {
        super.setTargetDevice(uuid);
        
        // 切换设备后关闭长连接.
        closeActionRequest();
    }
    
    @Override
    public SetTransformsResponse setTransforms(String type, String mode)
    {
        SetTransformsRequest request = new SetTransformsRequest(targetDevice);
        request.setKeepAliveRequest(keepAlive);
        request.setDefaultInstanceID();
        // The transform type and mode strings pass through unchanged.
        request.setTransform(type, mode);
        
        return (SetTransformsResponse) dispatchRequest(request, 17);
    }
    
    @Override
    public SetVolumeResponse setVolume(int volume)
    {
        SetVolumeRequest request = new SetVolumeRequest(targetDevice);
        request.setKeepAliveRequest(keepAlive);
        request.setDefaultInstanceID();
        request.setChannel("Master");
        // The volume is sent as given, with no clamping; getMaxVolume reports the device's upper
        // bound when the device publishes one.
        request.setDesiredVolume(volume);
        
        return (SetVolumeResponse) dispatchRequest(request, 9);
    }
    
    @Override
    public CommonControlPlayResponse stopPlay()
    {
        // Like exitPlayer, this closes the shared connection first and forces a plain post, so
        // after stopping, the next keep-alive request starts a fresh connection.
        closeActionRequest();
        
        CommonControlPlayRequest request = createPlayRequest(targetDevice, "Stop");
        request.setKeepAliveRequest(false);
        
        return (CommonControlPlayResponse) dispatchRequest(request, 4);
    }
    
}
