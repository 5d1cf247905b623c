package jp.co.evvorix.toto.tvm.standin;

import android.os.IBinder;
import android.os.RemoteException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.evvorix.toto.tvm.api.AIDLResult;
import jp.co.evvorix.toto.tvm.api.IPropertyAIDL;
import jp.co.evvorix.toto.tvm.api.IPropertyListenerAIDL;

/**
 * Part of the stand-in for the device's manager service: its IPropertyAIDL. The properties are a
 * key-value store; setProperty tells each client's listener the key and the new value. Export
 * writes the store to a properties file and import reads one back into it. setProperty and
 * importProperties answer -1001 while another client holds the lock.
 */
public class PropertyPart extends Part {

    private final Map<String, String> store_ = new ConcurrentHashMap<String, String>();
    private final Map<Integer, IPropertyListenerAIDL> listeners_ =
            new ConcurrentHashMap<Integer, IPropertyListenerAIDL>();

    PropertyPart(ManagerServiceStandIn service) {
        super(service);
    }

    public String get(String key) {
        return store_.get(key);
    }

    public void put(String key, String value) {
        store_.put(key, value);
    }

    /** The file that export and import use when they are given no path. */
    public File defaultFile() {
        return new File(service_.context_.getFilesDir(), "tvm.properties");
    }

    @Override
    synchronized void clientLeft(int handle) {
        listeners_.remove(handle);
        super.clientLeft(handle);
    }

    private File fileOf(String path) {
        return (path == null) ? defaultFile() : new File(path);
    }

    /** Reads the file into the store: OK, -1101 when it is missing, -2001 when it is malformed. */
    private int load(File file) {
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            props.load(in);
        } catch (FileNotFoundException e) {
            return AIDLResult.ERR_IO_FILE_NOT_FOUND;
        } catch (IOException e) {
            return AIDLResult.ERR_IO;
        } catch (IllegalArgumentException e) {
            // a malformed unicode escape: not a properties file
            return AIDLResult.ERR_ILLEGAL_FORMAT;
        }
        for (String key : props.stringPropertyNames()) {
            store_.put(key, props.getProperty(key));
        }
        return AIDLResult.OK;
    }

    private int store(File file) {
        Properties props = new Properties();
        props.putAll(store_);
        try (OutputStream out = new FileOutputStream(file)) {
            props.store(out, null);
        } catch (FileNotFoundException e) {
            return AIDLResult.ERR_IO_FILE_NOT_FOUND;
        } catch (IOException e) {
            return AIDLResult.ERR_IO;
        }
        return AIDLResult.OK;
    }

    @Override
    IBinder binderFor(final int handle) {
        return ManagerServiceStandIn.remote(new IPropertyAIDL.Stub() {

            @Override
            public void setListener(IPropertyListenerAIDL listener) {
                if (listener == null) {
                    listeners_.remove(handle);
                } else {
                    listeners_.put(handle,
                            IPropertyListenerAIDL.Stub.asInterface(ManagerServiceStandIn.remote(listener.asBinder())));
                }
            }

            @Override
            public boolean tryGetLock() {
                return PropertyPart.this.tryGetLock(handle);
            }

            @Override
            public void releaseLock() {
                PropertyPart.this.releaseLock(handle);
            }

            @Override
            public int setProperty(String key, String value, int[] result) {
                if (isLockedFor(handle)) {
                    return AIDLResult.ERR_CONTROL_LOCKED;
                }
                store_.put(key, value);
                for (IPropertyListenerAIDL l : listeners_.values()) {
                    try {
                        l.onChangeProperty(key, value);
                    } catch (RemoteException e) {
                        // the client's process is gone
                    }
                }
                setError(result, AIDLResult.OK);
                return AIDLResult.OK;
            }

            @Override
            public int getProperty(String key, String[] value) {
                value[0] = store_.get(key);
                return AIDLResult.OK;
            }

            @Override
            public void importProperties(String path, int[] error) {
                setError(error,
                        isLockedFor(handle) ? AIDLResult.ERR_CONTROL_LOCKED : load(fileOf(path)));
            }

            @Override
            public void exportProperties(String path, int[] error) {
                setError(error, store(fileOf(path)));
            }
        });
    }
}
