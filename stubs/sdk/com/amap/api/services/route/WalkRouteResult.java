// Stand-in for the AMap SDK's walking route answer (the app searches none).
package com.amap.api.services.route;

public class WalkRouteResult {
}
