// Stand-in for the app store library's update info (AppUpdateInfo): a = availability (1 none, 2 available,
// 3 an immediate update in progress), b = install status (b6.b_2 names the values); a(options) gives the
// flow for those options, or null when that update type is not allowed now.
package b6;

public final class a_2 {

    public final int a;
    public final int b;
    public final int versionCode;

    public a_2(int availability, int installStatus, int versionCode) {
        this.a = availability;
        this.b = installStatus;
        this.versionCode = versionCode;
    }

    public c_2 a(c_2 options) {
        if (a != b_2.UPDATE_AVAILABLE && a != b_2.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            return null;
        }
        if (options.a != b_2.FLEXIBLE && options.a != b_2.IMMEDIATE) {
            return null;
        }
        return options;
    }
}
