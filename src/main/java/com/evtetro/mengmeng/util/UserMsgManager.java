package com.evtetro.mengmeng.util;

import com.evtetro.mengmeng.http.ChildHttpService;
import com.evtetro.mengmeng.http.ListCallBackHandler;
import com.evtetro.mengmeng.keeper.ChildKeeper;
import com.evtetro.mengmeng.keeper.UserKeeper;
import com.evtetro.mengmeng.vo.ChildVO;
import com.evtetro.mengmeng.vo.NewMessageNumVO;
import com.evtetro.mengmeng.vo.ResultVO;

import java.util.ArrayList;
import java.util.List;

public class UserMsgManager {

	
	public static List<ChildVO> childMsgList;
	/**宝宝新成长是否需要提示*/
	private static boolean hasNewPset;
	/**成员信息是否需要提示*/
	private static boolean hasNewFamily;
	/**是否需要提示新邀请或者有新评论*/
	private static boolean hasNewInviteAndComment;
	/**评论和赞的总数*/
	private static int commentTotalCount;
	/**邀请的总数*/
	private static Integer inviteCount;
	
	public static void initChildMsgList() {
		// When the call succeeds the cached list is replaced and the flags are recomputed. When it
		// fails the current state stays as it is.
		ChildHttpService.queryChild(UserKeeper.getCurrUserVO().getUid(), null,  null, true, new ListCallBackHandler<ChildVO>() {

			@Override
			public void onListResult(ResultVO returnVo, List<ChildVO> list, int total) {
				if (returnVo.isOk()) {
					UserMsgManager.init(list);
				}
			}
			
		});
	}
	
	/**
	 * All flags and counters are reset first, so a null or empty list leaves every indicator
	 * cleared.
	 */
	public static void init(List<ChildVO> list) {
		UserMsgManager.childMsgList = list;
		hasNewPset = false;
		hasNewFamily = false;
		hasNewInviteAndComment = false;
		commentTotalCount = 0;
		inviteCount = null;
		if (list == null || list.isEmpty()) {
			return;
		}
		
		for(ChildVO child : list) {
			NewMessageNumVO n = child.getNewMessageNum();
			
			if (n == null) {
				continue;
			}
			// Each flag stays set once any child has a non-zero count.
			if (!hasNewPset && n.getNewPsetNum() != 0) {
				hasNewPset = true;
			}
			if (!hasNewInviteAndComment && n.getNewCommentAndInviteNum() != 0) {
				hasNewInviteAndComment = true;
			}
			
			commentTotalCount += n.getNewCommentAndGoodNum();
			// The invite count is taken from the first child that has message counts, not summed
			// over all children.
			if (inviteCount == null) {
				inviteCount = n.getNewInviteNum() == null ? 0 : n.getNewInviteNum();
			}
			
			// The family flag only looks at the currently selected child. This line throws if
			// there is no current child.
			if (child.getChid().longValue() == ChildKeeper.getCurrChildVO().getChid().longValue()) {
				if (n.getNewFamilyNum() != null && n.getNewFamilyNum() != 0) {
					hasNewFamily = true;
				}
			}
		}
	}
	
	public static boolean hasNewPset() {
		return hasNewPset;
	}
	
	public static boolean hasNewFamily() {
		return hasNewFamily;
	}
	
	public static boolean hasNewCommentAndInvite() {
		return hasNewInviteAndComment;
	}
	
	public static int getInviteCount() {
		return inviteCount == null ? 0 : inviteCount;
	}
	
	public static int getCommentTotalCount() {
		return commentTotalCount;
	}
	
	/**
	 * 更新信息并更新提示
	 */
	public static void updateData() {
		init(childMsgList);
	}
	
	public static void clearInviteCount() {
		if (childMsgList == null || childMsgList.isEmpty()) {
			return;
		}
		
		for(ChildVO child : childMsgList) {
			// A child loaded without message counts has no invites to clear.
			if (child.getNewMessageNum() != null) {
				child.getNewMessageNum().setNewInviteNum(0);
			}
		}
		
		updateData();
	}
	
    public static void clearCommentAndGood(long chid) {
        if (childMsgList == null || childMsgList.isEmpty()) {
            return;
        }

        for (ChildVO child : childMsgList) {
            // This compares a boxed Long with a long, so the value is unboxed. A null chid throws.
            if (child.getChid() == chid && child.getNewMessageNum() != null) {
                child.getNewMessageNum().setNewCommentNum(0);
                child.getNewMessageNum().setNewGoodNum(0);
                updateData();
                return;
            }
        }
    }
    
    public static int getCommentAndGoodCount(long chid) {
        int result = 0;
        if (childMsgList == null || childMsgList.isEmpty()) {
            return result;
        }

        for (ChildVO child : childMsgList) {
            if (child.getChid() == chid) {
                result = child.getNewMessageNum() == null ? 0 : child.getNewMessageNum().getNewCommentAndGoodNum();
                break;
            }
        }
        return result;
    }
    
    public static void deleteChild(long chid) {
    	if (childMsgList == null || childMsgList.isEmpty()) {
            return;
        }

    	boolean isDel = false;
        for (ChildVO child : childMsgList) {
            if (child.getChid() == chid) {
                // Removing during the loop is allowed only because the loop breaks right away
                // afterwards.
                childMsgList.remove(child);
                isDel = true;
                break;
            }
        }
        if (isDel) {
        	updateData();
        }
    }
    
    public static void addChild(ChildVO child) {
    	if (child == null) {
            return;
        }
    	if (childMsgList == null) {
    		childMsgList = new ArrayList<ChildVO>();
    	}
    	// A child whose chid is already in the list is ignored.
    	for (ChildVO ch : childMsgList) {
            if (ch.getChid().longValue() == child.getChid().longValue()) {
                return;
            }
        }
    	
    	// A child without message counts gets all-zero counts, so the later code can read them
    	// without a null check.
    	if (child.getNewMessageNum() == null) {
    		NewMessageNumVO newMessageNumVO = new NewMessageNumVO();
    		newMessageNumVO.setNewCommentNum(0);
    		newMessageNumVO.setNewFamilyNum(0);
    		newMessageNumVO.setNewGoodNum(0);
    		newMessageNumVO.setNewInviteNum(0);
    		newMessageNumVO.setNewPsetNum(0);
    		child.setNewMessageNum(newMessageNumVO);
    	}
    	
        childMsgList.add(child);
        updateData();
    }
}
