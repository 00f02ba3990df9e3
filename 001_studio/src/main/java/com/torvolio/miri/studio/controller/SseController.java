/*
 * Opens a server-sent events stream at api/sse/subscribe. The emitter comes from the SSE service,
 * and Spring keeps the HTTP response open so that events sent through that emitter reach this
 * client.
 */
package com.torvolio.miri.studio.controller;

import com.torvolio.miri.studio.service.SseService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

@RestController
@RequestMapping("api/sse")
public class SseController {

    @Autowired
    SseService sseService;

    @GetMapping("/subscribe")
    public SseEmitter subscribe() {
        return sseService.subscribe();
    }
}
