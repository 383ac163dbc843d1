/*
 * Declares empty thread and runnable bodies; doTask starts a thread that runs the empty MyThread2
 * body.
 */
package com.example.coastredwoodtech.service;

public class ServerTest {

    class MyThread extends Thread {

        @Override
        public void run() {

        }
    }

    class MyThread2 implements Runnable {
        @Override
        public void run() {

        }
    }

    void doTask() {
        new Thread(new MyThread2()).start();
    }

}
