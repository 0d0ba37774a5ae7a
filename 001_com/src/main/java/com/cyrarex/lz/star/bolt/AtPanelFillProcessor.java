/*
 * Normalizes flow-star logs whose destination type is "browse". It cuts the session id at its
 * first underscore and writes it back. It then fills uid_mid and puid from the user id, or from
 * the mid and session id when the uid is blank. It has no configuration, setup or statistics.
 */
package com.cyrarex.lz.star.bolt;

import com.cyrarex.lz.star.StarConfig;
import com.cyrarex.lz.star.StarLogProtos;
import com.google.protobuf.GeneratedMessage;

import java.util.Map;

public class AtPanelFillProcessor implements LogProcessor {

	private static final long serialVersionUID = 166953321682088499L;

	@Override
    public boolean accept(GeneratedMessage.Builder log) {
        StarLogProtos.FlowStarLog.Builder star_log = (StarLogProtos.FlowStarLog.Builder)log;
        return star_log.getDestType().equals("browse");
    }

    @Override
    public void config(StarConfig config) {

    }

    @Override
    public void open(int taskId) {
    }

    @Override
    public void process(GeneratedMessage.Builder log) {
        StarLogProtos.FlowStarLog.Builder star_log = (StarLogProtos.FlowStarLog.Builder)log;
        String sid = star_log.getSid();
        // Example: "abc_12" becomes "abc". An underscore at position 0 is not a cut point, so
        // "_abc" stays as it is.
        int index = sid.indexOf('_');
        if (index > 0)
            sid = sid.substring(0, index);
        star_log.setSid(sid);
        String uid_mid = null;
        String puid = null;
        String uid = star_log.getUid();
        // A uid counts as absent when it is empty, "-", or "0" after trimming. Example: uid "42"
        // gives puid "42:". An absent uid with sid "abc" gives puid ":abc" and takes uid_mid from
        // the mid.
        if (uid.length() > 0 && !uid.equals("-") && !uid.trim().equals("0")) {
            uid_mid = star_log.getUid();
            puid = star_log.getUid() + ":";
        } else {
            uid_mid = star_log.getMid();
            puid = ":" + sid;
        }
        star_log.setUidMid(uid_mid);
        star_log.setPuid(puid);
    }

    @Override
    public void getStat(Map<String, String> info) {

    }
}
