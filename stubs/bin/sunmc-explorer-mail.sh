#!/bin/sh
# Stand-in for /opt/SUNWsrs/bin/sunmc-explorer-mail.sh, which mails the Explorer data file it is
# given: delivers the file into the local mailbox folder MAILBOX, one file a message, and exits 0.
MAILBOX=/var/tmp/esmc/mailbox
mkdir -p "$MAILBOX" || exit 1
cp "$1" "$MAILBOX/explorer.$(date +%Y%m%d%H%M%S).$$" || exit 1
exit 0
