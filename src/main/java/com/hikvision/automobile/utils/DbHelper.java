/*
 * Gives static access to the xUtils database huiyan.db (version 1, transactions allowed), plus
 * helpers that delete media-file and device rows, drop the media table or the whole database, and
 * look up a device by serial number. The DaoConfig is built lazily and cached, and dropDatabase
 * clears that cache so that the next getDbManager call builds a new config. Each helper logs and
 * swallows DbException from its own operation, but a failure to open the manager escapes them.
 */
package com.hikvision.automobile.utils;

import com.hikvision.automobile.model.DeviceInfoDBModel;
import com.hikvision.automobile.model.MediaFileDBModel;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 数据库操作帮助类
 */
public class DbHelper {

    public static final String TAG = "dbUtils";

    private static DbManager.DaoConfig daoConfig;

    /**
     * 获取数据库处理管理器
     *
     * @return DbManager
     */
    public static DbManager getDbManager() {
        try {
            // A failure to open is rethrown unchecked, so callers of the helpers below receive an
            // IllegalStateException rather than a log entry.
            return x.getDb(createDaoConfig());
        } catch (DbException e) {
            // xUtils throws only when the database can't be opened.
            throw new IllegalStateException(e);
        }
    }

    private static DbManager.DaoConfig createDaoConfig() {
        if (daoConfig == null) {
            daoConfig = new DbManager.DaoConfig()
                    .setDbName("huiyan.db")
                    .setDbVersion(1)
                    .setAllowTransaction(true);
        }
        return daoConfig;
    }

    // 删除数据库
    public static void dropDatabase() {
        try {
            DbHelper.getDbManager().dropDb();
        } catch (DbException e) {
            Logger.error(TAG, "DbException : " + e.getMessage());
        }
        // The cached config is reset even when dropDb fails, so the next access creates a new one.
        daoConfig = null;
    }

    public static void deleteMediaFile(String filePath) {
        DbManager dbManager = DbHelper.getDbManager();
        try {
            // 删除媒体文件记录
            dbManager.delete(MediaFileDBModel.class, WhereBuilder.b("file_path", "=", filePath));
        } catch (DbException e) {
            Logger.error(TAG, "DbException :" + e.getMessage());
        }
    }

    /**
     * 删除媒体文件表
     */
    public static void dropMediaTable() {
        DbManager dbManager = DbHelper.getDbManager();
        try {
            dbManager.dropTable(MediaFileDBModel.class);
        } catch (DbException e) {
            Logger.error(TAG, "DbException :" + e.getMessage());
        }
    }

    public static void deleteDevice(String identifier, String ssid) {
        DbManager dbManager = DbHelper.getDbManager();
        try {
            // 删除设备信息
            dbManager.delete(DeviceInfoDBModel.class, WhereBuilder.b("serial_num", "=", identifier));
            dbManager.delete(DeviceInfoDBModel.class, WhereBuilder.b("ssid", "=", ssid));
        } catch (DbException e) {
            Logger.error(TAG, "DbException :" + e.getMessage());
        }
    }

    public static DeviceInfoDBModel findDeviceBySerial(String serialNum) {
        DbManager dbManager = DbHelper.getDbManager();
        DeviceInfoDBModel infoDbModel = null;
        try {
            // 查询设备信息
            List<DeviceInfoDBModel> models = dbManager.selector(DeviceInfoDBModel.class)
                    .where("serial_num", "=", serialNum).findAll();
            // Returns the first match, or null when nothing matches or the query throws.
            if (null != models && models.size() > 0) {
                infoDbModel = models.get(0);
            }
        } catch (DbException e) {
            Logger.error(TAG, "DbException :" + e.getMessage());
        }
        return infoDbModel;
    }

}
