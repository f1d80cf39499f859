/*
 * Defines a Binder IPC contract for launching an app and for querying or adding devices in another
 * process, in the usual AIDL stub and proxy shape. Callers get an implementation through
 * Stub.asInterface. Across processes the Proxy writes each call into a Parcel and sends it by
 * transaction code. The Stub's onTransact on the service side reads the same fields in the same
 * order and dispatches to the concrete method. The descriptor string, codes 1 to 4 and the field
 * order in each Parcel must match on both sides, or calls fail or misread data.
 */
package com.garmin.android.connectiq.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.garmin.android.connectiq.IQDevice;

import java.util.List;

public interface IConnectIQService extends IInterface {
    void launchApp(String applicationId) throws RemoteException;

    /**
     * Service-side base class: subclasses implement the four methods, and onTransact unpacks
     * incoming calls for them.
     */
    abstract public static class Stub extends Binder implements IConnectIQService {
        /**
         * A null binder yields null. If queryLocalInterface returns an IConnectIQService, it is
         * used directly with no parceling; otherwise a Proxy wraps the binder.
         */
        public static IConnectIQService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }

            IInterface iInterface = iBinder.queryLocalInterface("com.garmin.android.apps.connectmobile.connectiq.IConnectIQService");
            return (iInterface == null || !(iInterface instanceof IConnectIQService))
                    ? new IConnectIQService.Stub.Proxy(iBinder) : (IConnectIQService) iInterface;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each case reads arguments in the order the Proxy wrote them and writes reply fields
            // in the order the Proxy reads them back.
            switch(code) {
                // Interface descriptor query
                case IBinder.INTERFACE_TRANSACTION: {
                    reply.writeString("com.garmin.android.apps.connectmobile.connectiq.IConnectIQService");
                    return true;
                }

                case 1: {
                    // enforceInterface throws a SecurityException when the caller's interface
                    // token is not this descriptor.
                    data.enforceInterface("com.garmin.android.apps.connectmobile.connectiq.IConnectIQService");
                    String appId = data.readString();
                    this.launchApp(appId);
                    reply.writeNoException();
                    return true;
                }

                case 2: {
                    data.enforceInterface("com.garmin.android.apps.connectmobile.connectiq.IConnectIQService");
                    List<IQDevice> devices = this.getConnectedDevices();
                    reply.writeNoException();
                    // writeNoException must come before the result so the Proxy's readException
                    // finds the status header first; a null list is written as length -1 and read
                    // back as null.
                    reply.writeTypedList(devices);
                    return true;
                }

                case 3: {
                    data.enforceInterface("com.garmin.android.apps.connectmobile.connectiq.IConnectIQService");
                    List<IQDevice> devices = this.getKnownDevices();
                    reply.writeNoException();
                    reply.writeTypedList(devices);
                    return true;
                }

                case 4: {
                    data.enforceInterface("com.garmin.android.apps.connectmobile.connectiq.IConnectIQService");

                    IQDevice device = null;
                    // The leading int is a presence flag: 0 means the caller passed null, and any
                    // other value means an IQDevice follows.
                    if (data.readInt() != 0) {
                        device = IQDevice.CREATOR.createFromParcel(data);
                    }

                    int id = this.addDevice(device);
                    reply.writeNoException();
                    reply.writeInt(id);
                    return true;
                }

                // Any other code, including system ones, goes to Binder's default handling.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side implementation: each method marshals its arguments and blocks on transact
         * with flags 0, not one-way, until the remote side replies.
         */
        private static class Proxy implements IConnectIQService {
            private IBinder remote;

            Proxy(IBinder binder) {
                this.remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void launchApp(String applicationId) throws RemoteException {
                // Both Parcels come from the pool and are recycled in finally, even when transact
                // or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.garmin.android.apps.connectmobile.connectiq.IConnectIQService");
                    data.writeString(applicationId);
                    this.remote.transact(1, data, reply, 0);
                    // readException rethrows any exception that the remote side recorded in the
                    // reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<IQDevice> getConnectedDevices() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                List<IQDevice> devices = null;

                try {
                    data.writeInterfaceToken("com.garmin.android.apps.connectmobile.connectiq.IConnectIQService");
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                    devices = reply.createTypedArrayList(IQDevice.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return devices;
            }

            @Override
            public List<IQDevice> getKnownDevices() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                List<IQDevice> devices = null;

                try {
                    data.writeInterfaceToken("com.garmin.android.apps.connectmobile.connectiq.IConnectIQService");
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                    devices = reply.createTypedArrayList(IQDevice.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return devices;
            }

            @Override
            public int addDevice(IQDevice device) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // The -1 is overwritten by the reply's int on every normal return; when an
                // exception escapes, nothing is returned.
                int id = -1;

                try {
                    data.writeInterfaceToken("com.garmin.android.apps.connectmobile.connectiq.IConnectIQService");

                    // Writes the same presence flag that onTransact case 4 reads, 1 followed by
                    // the device or a lone 0 for null.
                    if (device != null) {
                        data.writeInt(1);
                        device.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                    id = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return id;
            }
        }
    }

    List<IQDevice> getConnectedDevices() throws RemoteException;
    List<IQDevice> getKnownDevices() throws RemoteException;

    int addDevice(IQDevice device) throws RemoteException;
}
