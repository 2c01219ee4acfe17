package com.company;

import com.company.APP.AppController;

/**
 * Starts the quiz: the constructor of AppController runs it from the greeting to the closing line.
 */
public class Main {
    public static void main(String[] args){
        new AppController();
    }
}
