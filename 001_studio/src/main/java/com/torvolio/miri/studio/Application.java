/*
 * Boots the Spring application context from this package, with scheduling switched on so any
 * @Scheduled methods in the context are run.
 */
package com.torvolio.miri.studio;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication
@EnableScheduling
public class Application {

    public static void main(String[] args) {
        SpringApplication.run(Application.class, args);
    }

}
