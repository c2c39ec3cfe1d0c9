package fm.websync.chat;

import fm.websync.BaseOutputArgs;

/**
 Arguments for the end of a leave, after its success or failure.
 */
public class LeaveCompleteArgs extends BaseOutputArgs
{
}
