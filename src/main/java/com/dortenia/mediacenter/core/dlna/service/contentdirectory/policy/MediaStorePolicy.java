/*
 * Publishes the device's MediaStore images, audio and video as a content directory with three
 * containers under one root. start builds the containers and registers a change observer; stop
 * empties the root and unregisters it. For the root ID, findContentNodeByID refreshes container
 * titles and counts. Every other ID goes to findMediaNode, which queries MediaStore on demand and
 * turns each cursor row into a FileItemNode via fillItemNode and buildProtocolInfo. Bursts of
 * media changes are merged into one update notification for the root.
 */
package com.dortenia.mediacenter.core.dlna.service.contentdirectory.policy;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.dortenia.mediacenter.common.util.StringUtils;
import com.dortenia.mediacenter.core.dlna.LocalResourceConfiguration;
import com.dortenia.mediacenter.core.dlna.enumeration.MediaClassType;
import com.dortenia.mediacenter.core.dlna.model.AudioEntity;
import com.dortenia.mediacenter.core.dlna.model.ImageEntity;
import com.dortenia.mediacenter.core.dlna.model.MediaEntity;
import com.dortenia.mediacenter.core.dlna.model.VideoEntity;
import com.dortenia.mediacenter.core.dlna.profile.ProfileParserFactory;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.ContentDirectory;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.ContentServicePolicy;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.directory.file.FileDirectoryNode;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.format.MediaFormat;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.ContentNode;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.container.RootNode;
import com.dortenia.mediacenter.core.dlna.service.contentdirectory.object.item.file.FileItemNode;
import com.dortenia.mediacenter.core.util.BitmapDecodeUtil;
import com.dortenia.mediacenter.core.xml.Attribute;
import com.dortenia.mediacenter.core.xml.AttributeList;

import java.io.File;

/**
 * 
 * 系统的MediaProvider，除了共享存储区，播放器的内容服务基本上可以使用它的数据来做
 */
public class MediaStorePolicy extends ContentServicePolicy
{
    /**
     * Item IDs are the class prefix, this separator and the MediaStore row id, for example
     * "audio_42". Container IDs are the prefix alone, such as "audio_".
     */
    private static final String ID_SEPARATOR = "_";

    private static final String IMAGE_PREFIX = "image" + ID_SEPARATOR;

    private static final String AUDIO_PREFIX = "audio" + ID_SEPARATOR;

    private static final String VIDEO_PREFIX = "video" + ID_SEPARATOR;

    /**
     * Each projection fixes the column order. loadMediaItems reads column 0 as the row id, so _ID
     * must stay first.
     */
    public static final String[] PROJECTION_IMAGE = { MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.TITLE,
            MediaStore.Images.ImageColumns.MIME_TYPE, MediaStore.Images.ImageColumns.SIZE,
            MediaStore.Images.ImageColumns.DATE_MODIFIED };

    public static final String[] PROJECTION_AUDIO = { MediaStore.Audio.AudioColumns._ID,
            MediaStore.Audio.AudioColumns.DATA, MediaStore.Audio.AudioColumns.TITLE,
            MediaStore.Audio.AudioColumns.MIME_TYPE, MediaStore.Audio.AudioColumns.SIZE,
            MediaStore.Audio.AudioColumns.DURATION, MediaStore.Audio.AudioColumns.DATE_MODIFIED,
            MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.ALBUM,
            MediaStore.Audio.AudioColumns.DISPLAY_NAME, MediaStore.Audio.AudioColumns.COMPOSER };

    public static final String[] PROJECTION_VIDEO = { MediaStore.Video.VideoColumns._ID,
            MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns.TITLE,
            MediaStore.Video.VideoColumns.MIME_TYPE, MediaStore.Video.VideoColumns.SIZE,
            MediaStore.Video.VideoColumns.DURATION, MediaStore.Video.VideoColumns.DATE_MODIFIED,
            MediaStore.Video.VideoColumns.ARTIST, MediaStore.Video.VideoColumns.ALBUM,
            MediaStore.Video.VideoColumns.DISPLAY_NAME };

    /**
     * Package-visible. The observer's refresh task reads this root's ID when it sends the update
     * notification.
     */
    RootNode rootNode;

    /**
     * Used only to register and unregister the observer; queries go through
     * context.getContentResolver().
     */
    private ContentResolver contentResolver;

    private ContentDirectory contentDirectory;

    private Context context;

    //media change监听器
    private ContentObserver contentObserver;

    public MediaStorePolicy(ContentDirectory contentDirectory)
    {
        this.contentDirectory = contentDirectory;
        this.context = contentDirectory.getContext();
        this.contentResolver = this.context.getContentResolver();
        this.initRootNode();
    }

    /**
     * queryCount returns -1 when the query yields no cursor; this maps that case to 0 for child
     * counts.
     */
    private int queryCountOrZero(Uri uri, String[] projection)
    {
        int count = queryCount(uri, projection);

        return count < 0 ? 0 : count;
    }

    private ContentNode findMediaNode(String contentID)
    {
        if (contentID == null)
        {
            return null;
        }
        // IDs with no underscore, such as the root's, are looked up among the nodes already in the
        // tree.
        if (contentID.indexOf(ID_SEPARATOR) == -1)
        {
            return rootNode.findContentNodeByID(contentID);
        }

        String mediaClass = null;
        // The text after the first underscore: "" for a container ID like "video_", and "17" for
        // "video_17".
        String mediaId = contentID.substring(contentID.indexOf(ID_SEPARATOR) + 1);
        Uri uri = null;
        String[] projection = null;
        MediaEntity mediaEntity = null;

        // MediaFormat decides the media class from the whole ID. An ID that matches none of the
        // three classes returns null.
        if (MediaFormat.isImage(contentID))
        {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            projection = PROJECTION_IMAGE;
            mediaEntity = new ImageEntity();
            mediaClass = "image";
        }
        else if (MediaFormat.isAudio(contentID))
        {
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            projection = PROJECTION_AUDIO;
            mediaEntity = new AudioEntity();
            mediaClass = "audio";
        }
        else if (MediaFormat.isVideo(contentID))
        {
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            projection = PROJECTION_VIDEO;
            mediaEntity = new VideoEntity();
            mediaClass = "video";
        }
        else
        {
            return null;
        }
        // 读取设备的所有图片或文件列表
        if (!StringUtils.hasLength(mediaId))
        {
            // The container must already be in the tree, which start builds. A fresh node copies
            // its ID, name and parent and is filled instead, so each browse lists the rows present
            // at that moment.
            ContentNode contentNode = this.rootNode.findContentNodeByID(contentID);
            if (contentNode == null)
            {
                return null;
            }
            ContentNode nodeList = new FileDirectoryNode(contentDirectory, contentNode.getName());
            nodeList.setID(contentNode.getID());
            nodeList.setParentID(contentNode.getParentID());

            this.loadMediaItems(uri, projection, nodeList, mediaEntity, mediaClass);

            return nodeList;
        }

        // 读取指定ID的图片或文件信息
        Uri withAppendedId = ContentUris.withAppendedId(uri, Integer.parseInt(mediaId));
        // The container name is only a holder; its ID is the media class container's, so the item
        // reports its real parent. The single matching item is returned, or null when the row no
        // longer exists.
        ContentNode nodeList = new FileDirectoryNode(contentDirectory, "temp");
        nodeList.setID(mediaClass + ID_SEPARATOR);

        // The row id was parsed with Integer.parseInt above, so a non-numeric id throws
        // NumberFormatException before this query runs.
        this.loadMediaItems(withAppendedId, projection, nodeList, mediaEntity, mediaClass);
        // A URI with an appended id matches at most one row, so only the first child is taken.
        if (nodeList.getNNodes() > 0)
        {
            return nodeList.getContentNode(0);
        }

        return null;
    }

    /**
     * Builds "http-get:*:<mime>:<fourth field>". The fourth field is "*" when the profile parser
     * finds no profile for these attributes.
     */
    private String buildProtocolInfo(AttributeList attributes, String mimeType)
    {
        //获取profile
        String profileName = ProfileParserFactory.createParserContext(mimeType).parseProfileID(attributes);
        if (profileName != null)
        {
            // Image profiles get CI and FLAGS but no DLNA.ORG_OP. Other classes also get OP=01 and
            // a different FLAGS value.
            if (MediaClassType.getMediaClassTypeByMime(mimeType) == MediaClassType.IMAGE)
            {
                profileName = "DLNA.ORG_PN=" + profileName + ";DLNA.ORG_CI=0"
                        + ";DLNA.ORG_FLAGS=00D00000000000000000000000000000";
            }
            else
            {
                profileName = "DLNA.ORG_PN=" + profileName + ";DLNA.ORG_OP=01;DLNA.ORG_CI=0"
                        + ";DLNA.ORG_FLAGS=01700000000000000000000000000000";
            }
        }
        else
        {
            profileName = "*";
        }
        return "http-get:*:" + mimeType + ":" + profileName;
    }

    private void initRootNode()
    {
        // Only the empty root is made here. start adds the three containers through
        // buildRootChildren.
        this.rootNode = new RootNode();
        this.rootNode.setDefaultSearchClass();
        this.rootNode.setContentDirectory(this.contentDirectory);
    }

    /**
     * <p>Title: 获取满足指定条件的媒体信息列表
     * </p>
     * <p>Description: 累计耗时超过3秒后不再读取扩展信息
     * </p>
     * @param uri
     * @param projection
     * @param parentNode
     * @param mediaEntity
     * @param mediaClass
     */
    private void loadMediaItems(Uri uri, String[] projection, ContentNode parentNode,
            MediaEntity mediaEntity, String mediaClass)
    {
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null)
        {
            // With no cursor, the parent is left without items.
            return;
        }

        // Total time spent on rows so far. Once it passes 3000 ms, later rows skip the extra
        // lookups that fillItemNode does when extendInfo is true: the audio genre query and the
        // image resolution decode.
        long useTimeMillis = 0;
        while (cursor.moveToNext())
        {
            long currentTimeMillis = System.currentTimeMillis();

            FileItemNode fileItemNode = new FileItemNode();
            fileItemNode.setContentDirectory(this.contentDirectory);

            // Column 0 is _ID in every projection, giving IDs like "image_5" that findMediaNode
            // parses back.
            fileItemNode.setID(mediaClass + ID_SEPARATOR + cursor.getString(0));
            fileItemNode.setParentID(parentNode.getID());
            fileItemNode.setParentNode(parentNode);

            boolean extendInfo = true;
            MediaEntity itemEntity;
            if (useTimeMillis > 3000)
            {
                extendInfo = false;
                itemEntity = mediaEntity.convert(cursor);
            }
            else
            {
                extendInfo = true;
                itemEntity = mediaEntity.convert(cursor);
            }

            this.fillItemNode(fileItemNode, itemEntity, extendInfo);
            parentNode.addNode(fileItemNode);
            // The next row is converted by the entity that createEntity returns here, not by the
            // one passed in.
            mediaEntity = mediaEntity.createEntity();

            // Only the work inside the loop body counts toward the budget, not the initial query.
            useTimeMillis = useTimeMillis + (System.currentTimeMillis() - currentTimeMillis);
        }
        cursor.close();
    }

    private void fillItemNode(FileItemNode itemNode, MediaEntity entity, boolean extendInfo)
    {
        String title = entity.getTitle();
        // A non-empty title is copied; otherwise setTitle is not called.
        if (title.length() > 0)
        {
            itemNode.setTitle(title);
        }

        // The entity's UPnP class chooses the metadata. Audio items get artist, album, creator and
        // genre, each with "UNKNOWN" as the fallback; video items get only a genre; other classes
        // get none. The class is stored only when it is non-empty.
        String mediaClass = entity.getMediaClass();
        if (mediaClass.length() > 0)
        {
            if (mediaClass.startsWith("object.item.audioItem"))
            {
                itemNode.setUPnPArtist(StringUtils.transformNvl(entity.getArtist(), "UNKNOWN"));
                itemNode.setUPnPAlbum(StringUtils.transformNvl(entity.getAlbum(), "UNKNOWN"));
                itemNode.setCreator(StringUtils.transformNvl(entity.getComposer(), "UNKNOWN"));
                if (extendInfo)
                {
                    // Costs one extra MediaStore query per audio row, which is why it is skipped
                    // once the time budget is spent.
                    itemNode.setUPnPGenre(StringUtils.transformNvl(queryGenreName(entity.getId()), "UNKNOWN"));
                }
                else
                {
                    itemNode.setUPnPGenre("UNKNOWN");
                }
            }
            else if (mediaClass.startsWith("object.item.videoItem"))
            {
                itemNode.setUPnPGenre("UNKNOWN");
            }

            itemNode.setUPnPClass(mediaClass);
        }

        itemNode.setDate(entity.getDateModified());
        itemNode.setFile(new File(entity.getData()));

        AttributeList attributeList = entity.getAttributeList();
        // Decoding the file for its resolution is also skipped after the budget. The attribute
        // list then feeds both the profile parser and the resource.
        if ((entity instanceof ImageEntity) && extendInfo)
        {
            attributeList.add(new Attribute("resolution", getImageResolution(entity.getData())));
        }

        String protocolInfo = buildProtocolInfo(attributeList, entity.getMimeType());
        String nodeID = itemNode.getID();
        // The resource URL is the content directory's export URL for this item ID.
        itemNode.setResource(contentDirectory.getContentExportURL(nodeID), protocolInfo,
                attributeList);
        itemNode.setStorageUsed(entity.getSize());
    }

    /**
     * Runs a full query on the URI and returns the cursor's row count, or -1 when there is no
     * cursor.
     */
    final int queryCount(Uri uri, String[] projection)
    {
        int result = -1;
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null)
        {
            result = cursor.getCount();
            cursor.close();
        }
        return result;
    }

    private ContentNode buildRootChildren()
    {
        // Container titles come from the local resource configuration; findContentNodeByID reads
        // them again on every root request.
        LocalResourceConfiguration config = contentDirectory.getDLNAContext()
                .getLocalResourceConfiguration();

        //加入图片目录
        FileDirectoryNode imageContainer = new FileDirectoryNode(this.contentDirectory, config.getImageFolderName());
        // findContentNodeByID looks up these fixed IDs, and findMediaNode treats them as requests
        // to list every row of the class.
        imageContainer.setID(IMAGE_PREFIX);
        imageContainer.setParentID(rootNode.getID());
        imageContainer.setChildCount(queryCountOrZero(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                PROJECTION_IMAGE));
        rootNode.addContentNode(imageContainer);

        //加入音乐目录
        FileDirectoryNode audioContainer = new FileDirectoryNode(this.contentDirectory, config.getAudioFolderName());
        audioContainer.setID(AUDIO_PREFIX);
        audioContainer.setParentID(rootNode.getID());
        audioContainer.setChildCount(queryCountOrZero(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                PROJECTION_AUDIO));
        rootNode.addContentNode(audioContainer);

        //加入视频目录
        FileDirectoryNode videoContainer = new FileDirectoryNode(this.contentDirectory, config.getVideoFolderName());
        videoContainer.setID(VIDEO_PREFIX);
        videoContainer.setParentID(rootNode.getID());
        videoContainer.setChildCount(queryCountOrZero(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                PROJECTION_VIDEO));
        rootNode.addContentNode(videoContainer);

        return rootNode;
    }

    private String queryGenreName(String itemID)
    {
        Cursor cursor = null;
        try
        {
            // Builds the per-track genre URI "<audio content URI>/<id>/genres".
            String uriGroup = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + itemID
                    + "/genres";

            Uri uri = Uri.parse(uriGroup);
            String[] columns = new String[] { "name" };
            
            cursor = context.getContentResolver().query(uri, columns, null, null, null);
            // A null cursor or any other query failure falls into the catch and yields null. Only
            // the first genre row is used.
            if (cursor.moveToFirst())
            {
                return cursor.getString(cursor.getColumnIndex("name"));
            }
            return null;
        }
        catch (Exception e)
        {
            // 查询失败时没有流派
        }
        finally
        {
            // Runs on every exit path, including the early returns inside the try.
            if (cursor != null)
            {
                cursor.close();
                cursor = null;
            }
        }
        return null;
    }

    private String getImageResolution(String path)
    {
        return BitmapDecodeUtil.getImageResolution(path);
    }

    @Override
    public ContentNode findContentNodeByID(String contentID)
    {
        //已经是根节点
        if (rootNode.getID().equals(contentID))
        {
            //所有内容容器都依据配置结果设置标题
            // Child counts are read again, so they follow media added or removed since start.
            LocalResourceConfiguration config = contentDirectory.getDLNAContext()
                    .getLocalResourceConfiguration();
            // The casts below hold for the FileDirectoryNode containers that buildRootChildren
            // adds. A null result, such as before start, skips that container's refresh.
            ContentNode imageNode = this.rootNode.findContentNodeByID(IMAGE_PREFIX);
            if (imageNode != null)
            {
                imageNode.setTitle(config.getImageFolderName());
                ((FileDirectoryNode) imageNode).setChildCount(queryCountOrZero(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION_IMAGE));
            }

            ContentNode audioNode = this.rootNode.findContentNodeByID(AUDIO_PREFIX);
            if (audioNode != null)
            {
                audioNode.setTitle(config.getAudioFolderName());
                ((FileDirectoryNode) audioNode).setChildCount(queryCountOrZero(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION_AUDIO));
            }

            ContentNode videoNode = this.rootNode.findContentNodeByID(VIDEO_PREFIX);
            if (videoNode != null)
            {
                videoNode.setTitle(config.getVideoFolderName());
                ((FileDirectoryNode) videoNode).setChildCount(queryCountOrZero(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, PROJECTION_VIDEO));
            }

            return rootNode;
        }
        // Every non-root ID is answered from MediaStore, so item lookups reflect the current
        // database rather than a cached tree.
        return this.findMediaNode(contentID);
    }

    @Override
    public String getContentServicePolicyID()
    {
        return "B";
    }

    @Override
    public RootNode getRootNode()
    {
        return rootNode;
    }

    @Override
    public boolean start()
    {
        // Children are built and the observer registered only when the policy is not already
        // running, so calling start again adds no duplicate containers.
        if (!this.isRunning())
        {
            buildRootChildren();
            Looper looper = Looper.getMainLooper();
            if (looper != null)
            {
                // The main looper's handler runs onChange and the delayed refresh on the main
                // thread. One observer instance covers all three URIs, and true also reports
                // changes to URIs below them.
                contentObserver = new MediaStoreObserver(new Handler(looper));
                contentResolver
                        .registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, contentObserver);
                contentResolver
                        .registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, contentObserver);
                contentResolver
                        .registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, contentObserver);
            }
        }

        // The containers are built before super.start is called.
        return super.start();
    }

    @Override
    public boolean stop()
    {
        if (this.isRunning())
        {
            // Clearing the root lets the next start add the three containers again without
            // duplicates.
            rootNode.removeAllNodes();
            if (contentObserver != null)
            {
                contentResolver.unregisterContentObserver(contentObserver);
            }
        }
        return super.stop();
    }

    /**
     * 用于监听媒体库的变化
     */
    class MediaStoreObserver extends ContentObserver
    {
        /**
         * The same handler the observer was built with, used to schedule and cancel the refresh.
         */
        private Handler handler;

        // 延迟执行的刷新任务
        private Runnable refreshTask = new Runnable()
        {

            @Override
            public void run()
            {
                // Announces a change to the root container only, not to a specific media
                // container.
                notifyContainerUpdateID(rootNode.getID());
            }
        };

        public MediaStoreObserver(Handler handler)
        {
            super(handler);
            this.handler = handler;
        }

        @Override
        public void onChange(boolean selfChange)
        {
            super.onChange(selfChange);

            // Each change cancels the pending refresh and schedules it again 1000 ms later, so a
            // burst of changes yields one notification a second after the last. When the policy is
            // not running, the pending refresh is cancelled and none is scheduled.
            handler.removeCallbacks(refreshTask);
            if (isRunning())
            {
                handler.postDelayed(refreshTask, 1000);
            }
        }
    }
}
