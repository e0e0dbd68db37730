package com.util;

/**
 * Data type of a "cmd" reply asked for with back == false (HttpWrap.cmd). No caller reads it, so
 * it carries no fields.
 */
public class Cmd {
}
