#!/bin/bash
# Starts the app: MainActivity under Robolectric with the site stand-in running; optional deep link, e.g.
#   bash start.sh 'filetour://open?type=savelist'
cd "$(dirname "$0")" && START_URI="${1:-}" mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
