#!/bin/bash
# Stops the prosody started by start.sh.
exec "$(cd "$(dirname "$0")" && pwd)/start.sh" stop
