/*
 * States of a command bubble; EXECUTING ends as COMPLETE or FAILED.
 */
package com.dordevo.flipperbridge.data

enum class CommandStatus { NONE, EXECUTING, COMPLETE, FAILED }
