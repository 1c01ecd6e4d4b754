// Stand-in for the host platform's Util: only null2String, which the module calls.
package weaver.general;

public class Util {
    public static String null2String(Object value) {
        return value == null ? "" : value.toString();
    }
}
