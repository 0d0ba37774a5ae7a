package com.taobao.tair;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Tair cache client's TairManager: an in-process store over a map, keyed by
 * namespace and key. Values are kept serialized, as a remote store keeps them, so a get answers a
 * copy and a value that cannot be serialized fails on put.
 */
public class TairManager {

    private final Map<List<Object>, byte[]> store = new ConcurrentHashMap<List<Object>, byte[]>();

    public Result<DataEntry> get(int namespace, Serializable key) {
        byte[] bytes = store.get(Arrays.<Object>asList(namespace, key));
        if (null == bytes) {
            return new Result<DataEntry>(null);
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
            return new Result<DataEntry>(new DataEntry(in.readObject()));
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("cannot read value of " + key, e);
        }
    }

    public ResultCode put(int namespace, Serializable key, Serializable value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot serialize value of " + key, e);
        }
        store.put(Arrays.<Object>asList(namespace, key), bytes.toByteArray());
        return ResultCode.SUCCESS;
    }

    public ResultCode delete(int namespace, Serializable key) {
        boolean removed = null != store.remove(Arrays.<Object>asList(namespace, key));
        return removed ? ResultCode.SUCCESS : ResultCode.DATA_NOT_EXISTS;
    }
}
