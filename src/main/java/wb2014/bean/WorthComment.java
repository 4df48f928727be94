package wb2014.bean;

import kl.toolkit.bean.BaseJsonBean;
import kl.toolkit.bean.FieldAttri;

/**
 * Article comment bean. Its identity is comment_id alone, so a duplicate comment from a second
 * page counts as one entry in a set.
 */
public class WorthComment extends BaseJsonBean
{
    
    @FieldAttri
    long comment_id;
    // 评论内容
    @FieldAttri
    String comment;
    @FieldAttri
    String add_time;
    // 评论者昵称
    @FieldAttri
    String nickname;
    // 评论者头像 图片地址
    @FieldAttri
    String headimgurl;
    /**
     * @param comment_id
     *            the comment_id to set
     */
    public void setComment_id(long comment_id)
    {
        this.comment_id = comment_id;
    }
    /**
     * @param comment
     *            the comment to set
     */
    public void setComment(String comment)
    {
        this.comment = comment;
    }
    /**
     * @param add_time
     *            the add_time to set
     */
    public void setAdd_time(String add_time)
    {
        this.add_time = add_time;
    }
    /**
     * @param nickname
     *            the nickname to set
     */
    public void setNickname(String nickname)
    {
        this.nickname = nickname;
    }
    /**
     * @param headimgurl
     *            the headimgurl to set
     */
    public void setHeadimgurl(String headimgurl)
    {
        this.headimgurl = headimgurl;
    }
    /**
     * @return the comment_id
     */
    public long getComment_id()
    {
        return comment_id;
    }
    /**
     * @return the comment
     */
    public String getComment()
    {
        return comment;
    }
    /**
     * @return the add_time
     */
    public String getAdd_time()
    {
        return add_time;
    }
    /**
     * @return the nickname
     */
    public String getNickname()
    {
        return nickname;
    }
    /**
     * @return the headimgurl
     */
    public String getHeadimgurl()
    {
        return headimgurl;
    }
    
    /**
     * Text, time and author fields are ignored, so an edited comment with the same id equals the
     * old one.
     */
    @Override
    public boolean equals(Object o)
    {
        return o!=null&&o instanceof WorthComment&&comment_id==((WorthComment)o).comment_id;
    }
    
    /**
     * The long id is cast to int, so only its low 32 bits count. For example, ids 1 and 4294967297
     * share hash 1 but are not equal.
     */
    @Override
    public int hashCode()
    {
        return (int)comment_id;
    }
    
}
