/*
 * Serializable master-update message line: prefix and body text plus header, new-data and
 * updated-data flags.
 */
package jp.co.nordalio.pos.model;

import java.io.Serializable;

public class MasterUpdateModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public String prefixMessage;

    public String bodyMessage;

    public boolean header;

    public boolean newData;

    public boolean updateData;
}
