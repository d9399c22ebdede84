/*
 * Gives subclasses one shared static logger named after BaseController.
 */
package com.ralvalor.drs.core.controller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseController {
    protected static final Logger logger = LoggerFactory
            .getLogger(BaseController.class);
}
