/*
 * Maps the m_server row for ORMLite, with a setter and getter for serverHost and a setter for the
 * time it was registered.
 */
package jp.co.nordalio.pos.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * 接続先サーバ
 *
 * Holds the single server host entered on the connection screen.
 */
@DatabaseTable(tableName = MServer.TABLE_NAME)
public class MServer {

    public static final String TABLE_NAME = "m_server";

    @DatabaseField(generatedId = true)
    protected Long id;

    @DatabaseField
    protected String serverHost;

    /**
     * A Date rather than the Long epoch milliseconds most entities here use.
     */
    @DatabaseField
    protected Date registerDatetime;

    public String getServerHost() {
        return serverHost;
    }

    public void setServerHost(String serverHost) {
        this.serverHost = serverHost;
    }

    public void setRegisterDatetime(Date registerDatetime) {
        this.registerDatetime = registerDatetime;
    }
}
