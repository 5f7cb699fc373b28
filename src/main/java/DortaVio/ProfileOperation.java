/*
 * Profile command: execute reads the action, returns at once for "refresh", and otherwise loads
 * the profile from the session's settings path and reads the comma-separated admin_users value
 * into adminUserList. "get" copies the profile into the result. Every other action ends in an
 * exception, so entries are never changed here.
 */
package DortaVio;

import java.util.Vector;

public class ProfileOperation implements Command {
  public static final String NAME = "RSBProfileOperation";

  public static final String ADMIN_USERS = "admin_users";

  private String profileValue = null;

  private Vector adminUserList = new Vector();

  @Override
  public String getInfo() {
    return "<rsb:info desc='Manages Brightpath profile settings.'><ns prefix='profile' name='http://www.brightpath.example/ns?ProfileOps/v1'/>" + "<input name=action desc='The action to be performed on the profile.' values='get, update, delete, replace, refresh' default='get' req='true'/>" + "<input name=profile:* desc='The profile attribute to be manipulated.'/>" + "<output name=profile:* desc='The profile as a result of the action.'/>" + "</rsb:info>";
  }

  @Override
  public void execute(QueryContext2 ctx) throws SqlException {
    // The action is lowercased, so "GET" and "get" are treated the same.
    String finalAction = ctx.getParameter("action").toLowerCase();

    if (finalAction.equals("refresh")) {
      return;
    } else {
      String profilePath = ((RequestWrapper) ctx).getSession().getConfig().settings;
      ProfileSettings profile = new ProfileSettings(profilePath);

      String adminUsers = profile.getValue(ADMIN_USERS);

      // The admin list is replaced only when the setting is non-empty; otherwise the list from an
      // earlier call on this instance stays in place.
      if ((adminUsers != null) && (adminUsers.length() > 0)) {
        adminUserList = EnumerationUtils.splitValues(adminUsers, ",");
      }

      if (finalAction.equals("get")) {
        profile.fillResult(ctx);

        return;
      }

    }

    // Reached by "update", "delete", "replace" and any unknown action, each of which runs after
    // the profile has been loaded.
    throw new SqlException("rsb:profile", "Brightpath profile entries cannot be modified.");
  }

  private String findCurrentUser() {
    String user = null;
    // The user name is returned only for an authenticated context; otherwise the result is null.
    UserContext httpContext = HttpContextHolder.getCurrent();

    if ((httpContext != null) && httpContext.isAuthenticated()) {
      user = httpContext.getUserName();
    }
    return user;
  }

  private boolean isAdminUser(String user) {
    for (int i = 0; i < adminUserList.size(); i++) {
      // The match is exact and case-sensitive.
      if (((String) adminUserList.elementAt(i)).equals(user)) {
        return true;
      }
    }
    return false;
  }

}
