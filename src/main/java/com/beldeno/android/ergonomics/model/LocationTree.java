package com.beldeno.android.ergonomics.model;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared in-memory cache of locations as primary, then secondary, then a list of tertiary names.
 */
public class LocationTree {

    private static LocationTree instance = null;
    private Map<String, Map<String, List>> tree = null;
    private String TAG = "LocationTree";
    private List<SBNLocation> mLocations;


    protected LocationTree() {
        // Exists only to defeat instantiation.
    }

    /**
     * Creates the single shared instance on the first call and returns it afterwards.
     */
    public static LocationTree getInstance() {
        //create the singleton lazily
        if(instance == null) {
            instance = new LocationTree();
        }
        return instance;
    }

    /**
     * Builds once, then returns the same map until refreshTree replaces it.
     */
    public Map<String, Map<String, List>> getTree(Context ctx){
        //check for null
        if (this.tree == null) {
            //build tree if so
            Log.i(TAG,"building tree one time");
            this.buildTree(ctx);
        } else {
            //otherwise print if information is there
            Log.i(TAG, "tree cache hit");
        }
        //return tree
        return this.tree;
    }

    public Map<String, Map<String, List>> refreshTree(Context ctx){
        //rebuild tree on context
        this.buildTree(ctx);
        //return new tree
        return this.tree;
    }


    /**
     * For example, rows (A,B,C), (A,B,D), (A,,) and (E,,) give {A:{B:[C,D]}, E:{}}, with p count
     * 2, s count 1 and t count 2.
     */
    private void buildTree(Context ctx){

        //counters
        long start = System.currentTimeMillis();
        int pCount = 0;
        int sCount = 0;
        int tCount = 0;

        String p;
        String s;
        String t;

        //build location tree in memory
        this.tree = new HashMap<String, Map<String, List>>();
        //invoke SBNLocationManager
        SBNLocationManager sbnLocationManager = new SBNLocationManager(ctx);
        //grab all locations
        this.mLocations = sbnLocationManager.allLocations();

        for(int i = 0;i < this.mLocations.size(); i++) {

            //set strings to each location
            p = this.mLocations.get(i).getPrimary();
            s = this.mLocations.get(i).getSecondary();
            t = this.mLocations.get(i).getTertiary();



            //if primary location is not in the tree
            if(this.tree.containsKey(p) == false) {
                pCount++;
                //create new map in map
                Map<String, List> sMap = new HashMap<String, List>();
                //add the primary location into the tree with the new map
                this.tree.put(p, sMap);
                //if the string is not empty
                if (s.isEmpty() == false) {
                    sCount++;
                    //instantiate new arraylist [tree]["primary"]["secondary"]
                    List<String> tList = new ArrayList<String>();
                    //get secondary location add tertiary location
                    sMap.put(s, tList);
                    //if tertiary is not empty
                    if (t.isEmpty() == false) {
                        //use tList created from sMap.put(s,tlist) to add tertiary
                        tList.add(t);
                        tCount++;
                    }
                }
                //if the primary is already in the tree
            } else if (this.tree.containsKey(p)) {
                //if secondary information exists and secondary is not in the map
                if (s.isEmpty() == false && this.tree.get(p).containsKey(s) == false) {
                    //instantiate arraylist
                    List<String> tList = new ArrayList<String>();
                    //increase secondary count
                    sCount++;
                    //put secondary into map
                    this.tree.get(p).put(s, tList);

                    //do the same thing if tertiary
                    if (t.isEmpty() == false) {
                        tCount++;
                        tList.add(t);
                    }
                }

                //if neither secondary nor tertiary are empty and the map contains secondary but not tertiary...
                if (s.isEmpty() == false && this.tree.get(p).containsKey(s) && t.isEmpty() == false && !this.tree.get(p).get(s).contains(t)) {
                    tCount++;
                    this.tree.get(p).get(s).add(t);

                }
            }
        }

        Log.i(TAG,"REPORT ON LOCATION TREE");
        Log.i(TAG,"p count " + pCount);
        Log.i(TAG,"s count " + sCount);
        Log.i(TAG,"t count " + tCount);
        Log.i(TAG,"parse time " + (System.currentTimeMillis() - start));

    }
}
