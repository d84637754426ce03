#!/bin/bash
# Starts the app: MainActivity under Robolectric with the site stand-in running; optional deep links, given in turn, e.g.
#   bash start.sh 'filetour://open?type=savelist'
cd "$(dirname "$0")" && START_URI="$*" mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
