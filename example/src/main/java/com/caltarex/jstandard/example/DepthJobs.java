package com.caltarex.jstandard.example;

/** The example's jobs of this area (see README.md). */
class DepthJobs {

    static void run(String job, String[] args) throws Exception {
        throw new IllegalArgumentException("unknown job: " + job);
    }
}
