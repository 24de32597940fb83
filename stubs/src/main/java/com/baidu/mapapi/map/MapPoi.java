// Stand-in for the Baidu map SDK's MapPoi (not the real library): a point of interest on the map.
package com.baidu.mapapi.map;

public class MapPoi {
}
