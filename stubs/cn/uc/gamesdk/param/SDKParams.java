// A plain stand-in for the UC game SDK, written for this project: the named parameters of an SDK
// call, a map of String to Object.
package cn.uc.gamesdk.param;

import java.util.HashMap;

public class SDKParams extends HashMap<String, Object> {
}
