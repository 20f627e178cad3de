/*
 * Role report the game fills in; the event defaults to login, so a report with no event set still
 * reports a login.
 */
package com.welvolor.android.bean;

/**
 * Role data the game reports.
 */
public class BRSdkRole {

    public enum Event {
        create, login, upgrade
    }

    public String serverId;
    public String serverName;
    public String roleId;
    public String roleName;
    public int roleLevel;
    public Event roleEvent = Event.login;

    public Event getRoleEvent() {
        return roleEvent;
    }
}
