/*
 * Stores a log entity through the shared BaseDao without checking or changing it, and lets any
 * exception from saveEntity reach the caller.
 */
package elvirio.starshine.common.log.dao;

import javax.annotation.Resource;

import org.springframework.stereotype.Repository;

import elvirio.starshine.common.dao.BaseDao;
import elvirio.starshine.common.log.entity.LogEntity;

@Repository
public class SaveLogDao {

    @Resource
    private BaseDao baseDao ;

    /**
     * 保存日志
     * @param log 日志实体类
     * @throws Exception
     */
    public void saveLog (LogEntity log) throws Exception{
        baseDao.saveEntity(log);
    }
}
