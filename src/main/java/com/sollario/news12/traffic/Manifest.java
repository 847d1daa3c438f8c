/*
 * Holds package-scoped permission names as string constants, grouped in a nested permission class
 * so that code checking or requesting these permissions can refer to them by name.
 */
package com.sollario.news12.traffic;

/**
 * Permission names scoped to the com.sollario.news12.traffic package.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.sollario.news12.traffic.permission.C2D_MESSAGE";
        public static final String RECEIVE_ADM_MESSAGE="com.sollario.news12.traffic.permission.RECEIVE_ADM_MESSAGE";
        public static final String UA_DATA="com.sollario.news12.traffic.permission.UA_DATA";
    }
}
