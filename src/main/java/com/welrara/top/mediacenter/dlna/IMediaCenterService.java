/*
 * Exposes a set of media-control calls (device discovery, choosing a target device, setting a URI
 * and its metadata, playback, seek, volume and status queries) across Android's Binder IPC. Stub
 * is the service-side Binder: its onTransact reads each incoming Parcel by transaction code and
 * calls the matching abstract method. Proxy is the client side: it writes the token and arguments
 * into a Parcel, calls transact on the remote IBinder and reads the reply. asInterface picks
 * between the two, returning a same-process object directly and wrapping any other binder in a
 * Proxy. Both ends must write and read each call's values in the same order and with the same
 * codes. A process-wide default implementation is used by Proxy when the remote does not handle a
 * code.
 */
package com.welrara.top.mediacenter.dlna;

import android.os.Parcel;

import com.welrara.top.mediacenter.dlna.model.PositionInfo;
import com.welrara.top.mediacenter.dlna.model.TransportInfo;
import com.dortenia.mediacenter.dlna.model.DeviceItem;

import java.util.List;

/**
 * Every method declares RemoteException because a call through Proxy crosses a process boundary
 * and can fail there. Service code extends Stub, and client code obtains an instance through
 * Stub.asInterface.
 */
public interface IMediaCenterService extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements
            com.welrara.top.mediacenter.dlna.IMediaCenterService {
        /**
         * Interface token. Proxy writes it at the start of each request, onTransact checks it with
         * enforceInterface, and attachInterface and queryLocalInterface use it as their key.
         * Changing it on one side only makes every call fail the token check.
         */
        private static final java.lang.String DESCRIPTOR = "com.welrara.top.mediacenter.dlna.IMediaCenterService";
        /**
         * The codes run from 1 to 18 and form the wire contract. Proxy passes them to transact and
         * onTransact switches on them, so both ends must be built with the same values.
         */
        static final int TRANSACTION_asyncExit = 12;
        static final int TRANSACTION_exit = 11;
        static final int TRANSACTION_getMaxVolume = 15;
        static final int TRANSACTION_getMediaRendererDevice = 4;
        static final int TRANSACTION_getMediaServerDevice = 3;
        static final int TRANSACTION_getPositionInfo = 18;
        static final int TRANSACTION_getTransportInfo = 17;
        static final int TRANSACTION_getVolume = 14;
        static final int TRANSACTION_pause = 9;
        static final int TRANSACTION_play = 8;
        static final int TRANSACTION_research = 2;
        static final int TRANSACTION_search = 1;
        static final int TRANSACTION_seek = 13;
        static final int TRANSACTION_setAVTransportURI = 6;
        static final int TRANSACTION_setMetaDataAndURI = 7;
        static final int TRANSACTION_setTargetDevice = 5;
        static final int TRANSACTION_setVolume = 16;
        static final int TRANSACTION_stop = 10;

        /**
         * Registering this object under DESCRIPTOR lets queryLocalInterface return it. That is how
         * asInterface recognises a caller in the same process and skips the Proxy.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. A binder from a service in this process yields the Stub
         * itself, so calls are plain Java calls with no Parcel. A binder from another process has
         * no local interface and is wrapped in a new Proxy on each call to this method.
         */
        public static com.welrara.top.mediacenter.dlna.IMediaCenterService asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                // The instanceof test means a local object registered under this descriptor but of
                // another type is wrapped in a Proxy instead of being cast.
                return (iin != null && iin instanceof com.welrara.top.mediacenter.dlna.IMediaCenterService
                        ? (com.welrara.top.mediacenter.dlna.IMediaCenterService) iin
                        : new com.welrara.top.mediacenter.dlna.IMediaCenterService.Stub.Proxy(obj));
            }
        }

        /**
         * Stores the fallback that every Proxy uses when transact returns false. It can be set
         * only once: a call while one is already set throws IllegalStateException. A null argument
         * leaves the field unset and returns false.
         */
        public static boolean setDefaultImpl(com.welrara.top.mediacenter.dlna.IMediaCenterService impl) {
            if (com.welrara.top.mediacenter.dlna.IMediaCenterService.Stub.Proxy.sDefaultImpl == null) {
                if (impl != null) {
                    com.welrara.top.mediacenter.dlna.IMediaCenterService.Stub.Proxy.sDefaultImpl = impl;
                    return true;
                }
            } else {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }

            return false;
        }

        /**
         * Reads the static field of Proxy, so every Proxy in the process sees the same value.
         */
        public static com.welrara.top.mediacenter.dlna.IMediaCenterService getDefaultImpl() {
            return com.welrara.top.mediacenter.dlna.IMediaCenterService.Stub.Proxy.sDefaultImpl;
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * Runs on the service side for each incoming call. Each case checks the token, reads the
         * arguments in the order Proxy wrote them, calls the implementation, then writes a
         * no-exception header followed by any result. Returning true tells the caller's transact
         * that the code was handled.
         */
        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            // Shared by the cases. It holds the decoded argument of getMediaServerDevice or the
            // boolean returned by the control calls. Each case returns, so no value carries over
            // from one call to the next.
            boolean result = false;
            com.welrara.top.mediacenter.dlna.model.TransportInfo transportInfo;
            com.welrara.top.mediacenter.dlna.model.PositionInfo positionInfo;
            // 1598968902 is INTERFACE_TRANSACTION ('_NTF')
            if (code != INTERFACE_TRANSACTION) {
                switch (code) {
                    case TRANSACTION_search:
                        // Throws SecurityException if the Parcel does not start with DESCRIPTOR,
                        // and moves the read position past the token so the arguments can be read
                        // next.
                        data.enforceInterface(DESCRIPTOR);
                        this.search();
                        // A void call still writes the header, because Proxy always calls
                        // readException before it returns.
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_research:
                        data.enforceInterface(DESCRIPTOR);
                        this.research();
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_getMediaServerDevice:
                        data.enforceInterface(DESCRIPTOR);
                        // The boolean argument travels as an int. Proxy writes 1 for true and 0
                        // for false, and any non-zero value is read here as true.
                        if (data.readInt() != 0) {
                            result = true;
                        }

                        java.util.List mediaServerDevice = this.getMediaServerDevice(result);
                        reply.writeNoException();
                        // A null list is written as a length of -1, which createTypedArrayList on
                        // the Proxy side turns back into null. Otherwise each DeviceItem is
                        // written after its own presence flag.
                        reply.writeTypedList(mediaServerDevice);
                        return true;
                    case TRANSACTION_getMediaRendererDevice:
                        data.enforceInterface(DESCRIPTOR);
                        List mediaRendererDevice = this.getMediaRendererDevice();
                        reply.writeNoException();
                        reply.writeTypedList(mediaRendererDevice);
                        return true;
                    case TRANSACTION_setTargetDevice:
                        data.enforceInterface(DESCRIPTOR);
                        DeviceItem deviceItem;
                        // Nullable Parcelable argument. A leading 1 means a DeviceItem follows and
                        // is rebuilt through its CREATOR; a 0 means the implementation receives
                        // null.
                        if (data.readInt() != 0) {
                            deviceItem = com.dortenia.mediacenter.dlna.model.DeviceItem.CREATOR.createFromParcel(data);
                        } else {
                            deviceItem = null;
                        }

                        this.setTargetDevice(deviceItem);
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_setAVTransportURI:
                        data.enforceInterface(DESCRIPTOR);
                        // Reads the single string that Proxy wrote; a null string written there
                        // arrives here as null.
                        result = this.setAVTransportURI(data.readString());
                        reply.writeNoException();
                        // Boolean results go back as 1 or 0, and Proxy turns them into true or
                        // false with a non-zero test.
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    case TRANSACTION_setMetaDataAndURI:
                        data.enforceInterface(DESCRIPTOR);
                        // Java evaluates arguments left to right, so the reads happen in the
                        // written order: three strings (title, creater, objectID), then the long,
                        // then the int. Adding or reordering a parameter needs the same change in
                        // Proxy.setMetaDataAndURI, or every later value is misread.
                        result = this.setMetaDataAndURI(data.readString(), data.readString(), data.readString(), data.readLong(), data.readInt());
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    case TRANSACTION_play:
                        data.enforceInterface(DESCRIPTOR);
                        result = this.play();
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    case TRANSACTION_pause:
                        data.enforceInterface(DESCRIPTOR);
                        result = this.pause();
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    case TRANSACTION_stop:
                        data.enforceInterface(DESCRIPTOR);
                        result = this.stop();
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    case TRANSACTION_exit:
                        data.enforceInterface(DESCRIPTOR);
                        result = this.exit();
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    case TRANSACTION_asyncExit:
                        data.enforceInterface(DESCRIPTOR);
                        result = this.asyncExit();
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    case TRANSACTION_seek:
                        data.enforceInterface(DESCRIPTOR);
                        result = this.seek(data.readString());
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    case TRANSACTION_getVolume:
                        data.enforceInterface(DESCRIPTOR);
                        // The volume is sent as a raw int, and neither side checks its range.
                        int volume = this.getVolume();
                        reply.writeNoException();
                        reply.writeInt(volume);
                        return true;
                    case TRANSACTION_getMaxVolume:
                        data.enforceInterface(DESCRIPTOR);
                        int maxVolume = this.getMaxVolume();
                        reply.writeNoException();
                        reply.writeInt(maxVolume);
                        return true;
                    case TRANSACTION_setVolume:
                        data.enforceInterface(DESCRIPTOR);
                        // The int reaches the implementation unchanged. Any limit, for example
                        // against getMaxVolume, is applied only if the implementation does it.
                        result = this.setVolume(data.readInt());
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    case TRANSACTION_getTransportInfo:
                        data.enforceInterface(DESCRIPTOR);
                        transportInfo = this.getTransportInfo();
                        reply.writeNoException();
                        // Nullable return value: a 1 marker followed by the object's fields, or a
                        // lone 0 for null. Proxy.getTransportInfo reads the same layout.
                        if (transportInfo != null) {
                            reply.writeInt(1);
                            // This flag tells writeToParcel that the object is being written as a
                            // return value. It differs from the flag 0 that Proxy passes when
                            // writing the DeviceItem argument.
                            transportInfo.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        } else {
                            reply.writeInt(0);
                        }

                        return true;
                    case TRANSACTION_getPositionInfo:
                        data.enforceInterface(DESCRIPTOR);
                        positionInfo = this.getPositionInfo();
                        reply.writeNoException();
                        if (positionInfo != null) {
                            reply.writeInt(1);
                            positionInfo.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        } else {
                            reply.writeInt(0);
                        }

                        return true;
                    // Unknown codes fall through to Binder.onTransact, which handles the
                    // framework's own codes and otherwise returns false. The caller's transact
                    // then reports the call as unhandled, and Proxy may use the default
                    // implementation.
                    default:
                        break;
                }
            } else {
                // Answers the framework's descriptor query by writing only DESCRIPTOR, with no
                // token check and no exception header.
                reply.writeString(DESCRIPTOR);
                return true;
            }

            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side used when the Binder lives in another process. Each method obtains two
         * pooled Parcels, writes the token and arguments, and makes a blocking transact with flags
         * 0. It then reads the reply in the order Stub wrote it and recycles both Parcels in
         * finally, even if an exception escapes.
         */
        private static class Proxy implements com.welrara.top.mediacenter.dlna.IMediaCenterService {
            /**
             * Static, so it is shared by every Proxy in the process; it is set through
             * Stub.setDefaultImpl. While it is null, an unhandled code goes on to readException
             * like a handled one.
             */
            public static com.welrara.top.mediacenter.dlna.IMediaCenterService sDefaultImpl;
            /**
             * The remote Binder that each call goes through; asBinder returns this rather than the
             * Proxy itself.
             */
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Not declared by the interface. It returns the same token the Proxy writes at the
             * start of each request.
             */
            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void search() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The condition is true when the remote handled the code or no fallback
                    // exists. Only an unhandled code with a default implementation set is passed
                    // to that default.
                    if (this.mRemote.transact(Stub.TRANSACTION_search, data, reply, 0) || com.welrara.top.mediacenter.dlna.IMediaCenterService.Stub.getDefaultImpl() == null) {
                        // Rethrows an exception that the service side recorded in the reply. On
                        // the normal path it just consumes the no-exception header written by
                        // onTransact.
                        reply.readException();
                    } else {
                        com.welrara.top.mediacenter.dlna.IMediaCenterService.Stub.getDefaultImpl().search();
                    }
                } finally {
                    // reply is recycled before data. Neither may be used afterwards, since the
                    // pool can hand them to another call.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void research() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The same test as in search, written the other way round: delegate only when
                    // the remote did not handle the code and a default is set; otherwise read the
                    // reply.
                    if (!this.mRemote.transact(Stub.TRANSACTION_research, data, reply, 0) && com.welrara.top.mediacenter.dlna.IMediaCenterService.Stub.getDefaultImpl() != null) {
                        com.welrara.top.mediacenter.dlna.IMediaCenterService.Stub.getDefaultImpl().research();
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public java.util.List<DeviceItem> getMediaServerDevice(boolean localMedia) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Encodes localMedia as 1 or 0, which onTransact reads back with a non-zero
                    // test.
                    data.writeInt(localMedia ? 1 : 0);
                    if (!this.mRemote.transact(Stub.TRANSACTION_getMediaServerDevice, data, reply, 0) && com.welrara.top.mediacenter.dlna.IMediaCenterService.Stub.getDefaultImpl() != null) {
                        // The fallback's result is returned as is, and the finally block still
                        // recycles both Parcels before the method returns.
                        return com.welrara.top.mediacenter.dlna.IMediaCenterService.Stub.getDefaultImpl().getMediaServerDevice(localMedia);
                    }

                    reply.readException();
                    // Rebuilds a new list of DeviceItem objects through CREATOR. It returns null
                    // when the service side returned a null list.
                    return reply.createTypedArrayList(DeviceItem.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public java.util.List<DeviceItem> getMediaRendererDevice() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(Stub.TRANSACTION_getMediaRendererDevice, data, reply, 0) && com.welrara.top.mediacenter.dlna.IMediaCenterService.Stub.getDefaultImpl() != null) {
                        return com.welrara.top.mediacenter.dlna.IMediaCenterService.Stub.getDefaultImpl().getMediaRendererDevice();
                    }

                    reply.readException();
                    // Same decoding as getMediaServerDevice; the list may be null.
                    return reply.createTypedArrayList(DeviceItem.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public void setTargetDevice(DeviceItem deviceItem) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes a presence flag before the object so that onTransact can pass null
                    // through: 1 followed by the DeviceItem's fields, or 0 alone.
                    if (deviceItem != null) {
                        data.writeInt(1);
                        // Flag 0, because the object is an argument and not a return value.
                        deviceItem.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    if (this.mRemote.transact(Stub.TRANSACTION_setTargetDevice, data, reply, 0) || com.welrara.top.mediacenter.dlna.IMediaCenterService.Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        com.welrara.top.mediacenter.dlna.IMediaCenterService.Stub.getDefaultImpl().setTargetDevice(deviceItem);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public boolean setAVTransportURI(java.lang.String path) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                boolean result = false;

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(path);
                    if (this.mRemote.transact(Stub.TRANSACTION_setAVTransportURI, data, reply, 0) || com.welrara.top.mediacenter.dlna.IMediaCenterService.Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // Reached only after readException. The int after the header is the
                        // boolean result, so any non-zero value counts as true.
                        if (reply.readInt() != 0) {
                            result = true;
                        }

                        return result;
                    }

                    // Fallback path: the default implementation receives the original path, not
                    // anything read from the reply.
                    return com.welrara.top.mediacenter.dlna.IMediaCenterService.Stub.getDefaultImpl().setAVTransportURI(path);
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public boolean setMetaDataAndURI(java.lang.String title, java.lang.String creater, java.lang.String objectID, long size, int mediaClass) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                boolean result = false;

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The write order must match the reads in onTransact: title, creater,
                    // objectID, then size as a long, then mediaClass as an int. A type mismatch,
                    // such as writing size as an int, shifts every later read.
                    data.writeString(title);
                    data.writeString(creater);
                    data.writeString(objectID);
                    data.writeLong(size);
                    data.writeInt(mediaClass);
                    if (this.mRemote.transact(Stub.TRANSACTION_setMetaDataAndURI, data, reply, 0) || com.welrara.top.mediacenter.dlna.IMediaCenterService.Stub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = true;
                        }

                        return result;
                    }

                    return com.welrara.top.mediacenter.dlna.IMediaCenterService.Stub.getDefaultImpl().setMetaDataAndURI(title, creater, objectID, size, mediaClass);
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public boolean play() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                boolean result = false;

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // play, pause, stop, exit and asyncExit send nothing but the token and differ
                    // only in their transaction code and their fallback method.
                    if (this.mRemote.transact(Stub.TRANSACTION_play, data, reply, 0) || com.welrara.top.mediacenter.dlna.IMediaCenterService.Stub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = true;
                        }

                        return result;
                    }

                    result = com.welrara.top.mediacenter.dlna.IMediaCenterService.Stub.getDefaultImpl().play();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public boolean pause() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                boolean result = false;

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_pause, data, reply, 0) || com.welrara.top.mediacenter.dlna.IMediaCenterService.Stub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = true;
                        }

                        return result;
                    }

                    result = com.welrara.top.mediacenter.dlna.IMediaCenterService.Stub.getDefaultImpl().pause();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public boolean stop() throws android.os.RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_stop, data, reply, 0) || com.welrara.top.mediacenter.dlna.IMediaCenterService.Stub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = true;
                        }

                        return result;
                    }

                    result = com.welrara.top.mediacenter.dlna.IMediaCenterService.Stub.getDefaultImpl().stop();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public boolean exit() throws android.os.RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_exit, data, reply, 0) || com.welrara.top.mediacenter.dlna.IMediaCenterService.Stub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = true;
                        }

                        return result;
                    }

                    result = com.welrara.top.mediacenter.dlna.IMediaCenterService.Stub.getDefaultImpl().exit();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public boolean asyncExit() throws android.os.RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Sent with flags 0 like the other calls, so the caller blocks until the
                    // service writes its boolean reply.
                    if (this.mRemote.transact(Stub.TRANSACTION_asyncExit, data, reply, 0) || com.welrara.top.mediacenter.dlna.IMediaCenterService.Stub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = true;
                        }

                        return result;
                    }

                    result = com.welrara.top.mediacenter.dlna.IMediaCenterService.Stub.getDefaultImpl().asyncExit();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public boolean seek(java.lang.String target) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                boolean result = false;

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The target string is passed through unchanged; its format is set only by the
                    // implementation.
                    data.writeString(target);
                    if (this.mRemote.transact(Stub.TRANSACTION_seek, data, reply, 0) || com.welrara.top.mediacenter.dlna.IMediaCenterService.Stub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = true;
                        }

                        return result;
                    }

                    result = com.welrara.top.mediacenter.dlna.IMediaCenterService.Stub.getDefaultImpl().seek(target);
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public int getVolume() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_getVolume, data, reply, 0) || com.welrara.top.mediacenter.dlna.IMediaCenterService.Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // Returns the int that follows the header, with no range check.
                        return reply.readInt();
                    }

                    return com.welrara.top.mediacenter.dlna.IMediaCenterService.Stub.getDefaultImpl().getVolume();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public int getMaxVolume() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_getMaxVolume, data, reply, 0) || com.welrara.top.mediacenter.dlna.IMediaCenterService.Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // Same layout as getVolume: a header and then one int.
                        return reply.readInt();
                    }

                    return com.welrara.top.mediacenter.dlna.IMediaCenterService.Stub.getDefaultImpl().getMaxVolume();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public boolean setVolume(int volume) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                boolean result = false;

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The int is written as given and arrives in onTransact as the only argument
                    // after the token.
                    data.writeInt(volume);
                    if (this.mRemote.transact(Stub.TRANSACTION_setVolume, data, reply, 0) || com.welrara.top.mediacenter.dlna.IMediaCenterService.Stub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = true;
                        }

                        return result;
                    }

                    result = com.welrara.top.mediacenter.dlna.IMediaCenterService.Stub.getDefaultImpl().setVolume(volume);
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public com.welrara.top.mediacenter.dlna.model.TransportInfo getTransportInfo() throws android.os.RemoteException {
                Parcel data = android.os.Parcel.obtain();
                Parcel reply = android.os.Parcel.obtain();

                // Declared before try so that the fallback path can assign it and return after the
                // finally block has recycled the Parcels.
                TransportInfo result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_getTransportInfo, data, reply, 0) || com.welrara.top.mediacenter.dlna.IMediaCenterService.Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // A 0 marker means the service returned null. Otherwise the TransportInfo
                        // is rebuilt from the rest of the reply through its CREATOR.
                        if (reply.readInt() != 0) {
                            result = TransportInfo.CREATOR.createFromParcel(reply);
                        } else {
                            result = null;
                        }

                        return result;
                    }

                    result = com.welrara.top.mediacenter.dlna.IMediaCenterService.Stub.getDefaultImpl().getTransportInfo();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                // Reached only on the fallback path, since the remote path returns inside try.
                return result;
            }

            @Override
            public com.welrara.top.mediacenter.dlna.model.PositionInfo getPositionInfo() throws android.os.RemoteException {
                Parcel data = android.os.Parcel.obtain();
                Parcel reply = android.os.Parcel.obtain();

                PositionInfo result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_getPositionInfo, data, reply, 0) || com.welrara.top.mediacenter.dlna.IMediaCenterService.Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // Same marker rule as getTransportInfo: 0 gives null, and anything else
                        // means a PositionInfo follows.
                        if (reply.readInt() != 0) {
                            result = PositionInfo.CREATOR.createFromParcel(reply);
                        } else {
                            result = null;
                        }

                        return result;
                    }

                    result = com.welrara.top.mediacenter.dlna.IMediaCenterService.Stub.getDefaultImpl().getPositionInfo();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }
        }
    }
    /**
     * An implementation that does nothing: the void methods return at once, and the rest return
     * null, false or 0. It can be passed to Stub.setDefaultImpl as the fallback that Proxy uses
     * for unhandled codes.
     */
    class Default implements com.welrara.top.mediacenter.dlna.IMediaCenterService {
        @Override
        public android.os.IBinder asBinder() {
            // Returns null because no Binder backs this object.
            return null;
        }
        @Override
        public void search() throws android.os.RemoteException {
        }
        @Override
        public void research() throws android.os.RemoteException {
        }
        @Override
        public java.util.List<DeviceItem> getMediaServerDevice(boolean localMedia) throws android.os.RemoteException {
            // Returns null, not an empty list, so code that can reach this fallback has to check
            // for null.
            return null;
        }
        @Override
        public java.util.List<DeviceItem> getMediaRendererDevice() throws android.os.RemoteException {
            return null;
        }
        @Override
        public void setTargetDevice(DeviceItem deviceItem) throws android.os.RemoteException {
        }
        @Override
        public boolean setAVTransportURI(java.lang.String path) throws android.os.RemoteException {
            return false;
        }
        @Override
        public boolean setMetaDataAndURI(java.lang.String title, java.lang.String creater, java.lang.String objectID, long size, int mediaClass) throws android.os.RemoteException {
            return false;
        }
        @Override
        public boolean play() throws android.os.RemoteException {
            return false;
        }
        @Override
        public boolean pause() throws android.os.RemoteException {
            return false;
        }
        @Override
        public boolean stop() throws android.os.RemoteException {
            return false;
        }
        @Override
        public boolean exit() throws android.os.RemoteException {
            return false;
        }
        @Override
        public boolean asyncExit() throws android.os.RemoteException {
            return false;
        }
        @Override
        public boolean seek(java.lang.String target) throws android.os.RemoteException {
            return false;
        }
        @Override
        public int getVolume() throws android.os.RemoteException {
            // Returns 0 here and in getMaxVolume, so a caller cannot tell this fallback from a
            // real zero volume.
            return 0;
        }
        @Override
        public int getMaxVolume() throws android.os.RemoteException {
            return 0;
        }
        @Override
        public boolean setVolume(int volume) throws android.os.RemoteException {
            return false;
        }
        @Override
        public com.welrara.top.mediacenter.dlna.model.TransportInfo getTransportInfo() throws android.os.RemoteException {
            return null;
        }
        @Override
        public com.welrara.top.mediacenter.dlna.model.PositionInfo getPositionInfo() throws android.os.RemoteException {
            return null;
        }
    }

    /**
     * The order of declarations here has no effect on the wire; only the TRANSACTION_ codes in
     * Stub bind each method to its call.
     */
    public void search() throws android.os.RemoteException;

    public void research() throws android.os.RemoteException;

    /**
     * localMedia crosses the Binder as an int, 1 or 0. The returned list may be null, which is
     * carried as a length of -1.
     */
    public java.util.List<DeviceItem> getMediaServerDevice(boolean localMedia) throws android.os.RemoteException;

    public java.util.List<DeviceItem> getMediaRendererDevice() throws android.os.RemoteException;

    /**
     * deviceItem may be null; Proxy and Stub carry that case as a 0 marker.
     */
    public void setTargetDevice(DeviceItem deviceItem) throws android.os.RemoteException;

    public boolean setAVTransportURI(java.lang.String path) throws android.os.RemoteException;

    /**
     * The five values travel in declaration order. Changing this signature means changing both
     * Proxy.setMetaDataAndURI and the matching case in onTransact.
     */
    public boolean setMetaDataAndURI(java.lang.String title, java.lang.String creater, java.lang.String objectID, long size, int mediaClass) throws android.os.RemoteException;

    public boolean play() throws android.os.RemoteException;

    public boolean pause() throws android.os.RemoteException;

    public boolean stop() throws android.os.RemoteException;

    public boolean exit() throws android.os.RemoteException;

    public boolean asyncExit() throws android.os.RemoteException;

    public boolean seek(java.lang.String target) throws android.os.RemoteException;

    public int getVolume() throws android.os.RemoteException;

    public int getMaxVolume() throws android.os.RemoteException;

    /**
     * The boolean result travels back as an int, 1 or 0.
     */
    public boolean setVolume(int volume) throws android.os.RemoteException;

    /**
     * May return null; in that case the reply carries a 0 marker and no object.
     */
    public TransportInfo getTransportInfo() throws android.os.RemoteException;

    /**
     * May return null, carried the same way as for getTransportInfo.
     */
    public PositionInfo getPositionInfo() throws android.os.RemoteException;
}
