// Stand-in for SuperSLIM's com.tonicartos.superslim.LinearSLM: the id of the linear section layout.
package com.tonicartos.superslim;

public class LinearSLM {
    public static final String ID = "linear";
}
